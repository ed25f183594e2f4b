/*
 * Declares a GET of /users/ filtered by the user_name query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserListApi {
    @GET("/users/")
    Call<UserResponse> getUsers(@Query("user_name") String userName);
}
