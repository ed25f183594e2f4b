/*
 * Declares a GET of the items under one tag, putting tagId into the path and size into the query
 * string.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TagItemsApi {
    @GET("/tags/{tag_id}/items")
    Call<TagResponse> getTagItems(@Path("tag_id") String tagId, @Query("size") String size);
}
