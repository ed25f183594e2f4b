/*
 * Declares a DELETE on /items/ that identifies the item through the item_id query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Query;

public interface ItemDeleteApi {
    @DELETE("/items/")
    Call<ItemsResponse> deleteItem(@Query("item_id") String itemid);
}
