/*
 * Declares a POST that sends a User2 as JSON to /login/ and parses a UserResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginApi {
    @Headers("Content-Type: application/json")
    @POST("/login/")
    Call<UserResponse> login(@Body User2 user);
}
