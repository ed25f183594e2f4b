/*
 * Declares a POST to /tags/ that sends an ItemTagsRequest as JSON and parses the reply as an
 * ItemsResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TagCreateApi {

    @Headers("Content-Type: application/json")
    @POST("/tags/")
    Call<ItemsResponse> postItemTags(@Body ItemTagsRequest request);
}
