/*
 * Wraps the follows array of a response. The list starts empty, so getFollows returns an empty
 * list rather than null when the key is absent from the JSON.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FollowsResponse {
    @Expose @SerializedName("follows") private List<Follower> follows = new ArrayList<>();

    public List<Follower> getFollows() {
        return follows;
    }

}
