/*
 * Declares a GET of one item, placing itemId into the /items/{item_id} path.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ItemDetailApi {
    @GET("/items/{item_id}")
    Call<ItemsResponse> getItem(@Path("item_id") String itemId);
}
