/*
 * Declares a DELETE on /follows/ that names the followed user through the follow_user_id query
 * parameter.
 */
package jp.co.selnonor.coelacanth.api;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Query;

public interface FollowDeleteApi {
    @DELETE("/follows/")
    Call<FollowsResponse> deleteFollow(@Query("follow_user_id") String followUserId);
}
