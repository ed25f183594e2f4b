/*
 * Shared response for the user endpoints, holding a single user, a users list and a code string.
 * user and code are null when their keys are absent, while users defaults to an empty list.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserResponse {
    @Expose @SerializedName("user") private User2 user;
    @Expose @SerializedName("users") private List<User2> users = new ArrayList<>();
    @Expose @SerializedName("code") private String code;

    public User2 getUser() {
        return user;
    }

    public List<User2> getUsers() {
        return users;
    }

    public String getCode() {
        return code;
    }

}
