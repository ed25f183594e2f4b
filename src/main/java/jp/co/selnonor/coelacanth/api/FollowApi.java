/*
 * Declares a Retrofit POST that sends a Follower as JSON to /follows/ and parses a
 * FollowsResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FollowApi {
    @Headers("Content-Type: application/json")
    @POST("/follows/")
    Call<FollowsResponse> postFollow(@Body Follower request);
}
