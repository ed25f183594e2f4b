/*
 * Declares a PUT that sends a User2 as JSON to /users/ and parses a UserResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface UserUpdateApi {
    @Headers("Content-Type: application/json")
    @PUT("/users/")
    Call<UserResponse> updateUser(@Body User2 user);
}
