/*
 * Declares a GET of /timelines/ that passes the page size as a string query parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TimelineApi {
    @GET("/timelines/")
    Call<TimelineResponse> getTimelines(@Query("size") String size);
}
