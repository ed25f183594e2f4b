/*
 * Request body for ContactApi. Its fields have no getters and are only read when serialized, under
 * the JSON keys user_name, email and comments.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentRequest {
    @Expose @SerializedName("user_name") private String userName;
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("comments") private String comments;

    public CommentRequest(String userName, String email, String comments) {
        this.userName = userName;
        this.email = email;
        this.comments = comments;
    }
}
