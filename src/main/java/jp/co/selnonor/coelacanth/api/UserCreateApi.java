/*
 * Declares a POST that sends a User2 as JSON to /users/ and parses a UserResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserCreateApi {
    @Headers("Content-Type: application/json")
    @POST("/users/")
    Call<UserResponse> createUser(@Body User2 user);
}
