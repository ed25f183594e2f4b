/*
 * Declares a GET of /items/ that passes the page size as a string query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ItemListApi {
    @GET("/items/")
    Call<ItemsResponse> getItems(@Query("size") String size);
}
