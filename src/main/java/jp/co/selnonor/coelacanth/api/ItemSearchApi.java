/*
 * Declares a keyword search on the same /items/ endpoint as the list call, sending a keyword query
 * parameter next to size.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ItemSearchApi {
    @GET("/items/")
    Call<ItemsResponse> searchItems(@Query("keyword") String keyword, @Query("size") String size);
}
