/*
 * Declares a GET of /follows/ with no parameters, parsed into a FollowsResponse.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FollowListApi {
    @GET("/follows/")
    Call<FollowsResponse> getFollows();
}
