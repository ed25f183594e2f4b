/*
 * Maps one follow entry in both directions. user_id, username and image_url have only getters and
 * are read back from responses. follow_user_id is the only field with a setter, so a Follower
 * built locally for FollowApi sends the other fields as null.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Follower {
    @Expose @SerializedName("user_id") private String userId;
    @Expose @SerializedName("username") private String username;
    @Expose @SerializedName("image_url") private String imageUrl;
    @Expose @SerializedName("follow_user_id") private String followUserId;

    public String getUserId() {
        return userId;
    }

    public void setFollowUserId(String followUserId) {
        this.followUserId = followUserId;
    }

    public String getUsername() {
        return username;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
