/*
 * Declares a POST to /items/ that sends a URL and its tag names as JSON and parses an
 * ItemsResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ItemCreateApi {
    @Headers("Content-Type: application/json")
    @POST("/items/")
    Call<ItemsResponse> postItem(@Body UrlTagsRequest request);
}
