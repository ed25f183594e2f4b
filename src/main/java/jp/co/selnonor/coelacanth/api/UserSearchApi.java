/*
 * Declares a GET of /users/search filtered by the user_name query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserSearchApi {
    @GET("/users/search")
    Call<UserResponse> searchUsers(@Query("user_name") String userName);
}
