/*
 * Declares a GET of /tags/ with no parameters, parsed into a TagResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TagListApi {
    @GET("/tags/")
    Call<TagResponse> getTags();
}
