/*
 * Declares a GET of /users/ filtered by the email query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserByEmailApi {
    @GET("/users/")
    Call<UserResponse> getUserByEmail(@Query("email") String email);
}
