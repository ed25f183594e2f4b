/*
 * Declares a GET of one user's items, with userId in the path and size as a query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserItemsApi {
    @GET("/items/users/{user_id}")
    Call<ItemsResponse> getItemsByUser(@Path("user_id") String userId, @Query("size") String size);

}
