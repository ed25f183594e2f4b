/*
 * Request body holding a user id, a push token and a list of package names, which only the
 * constructor sets. Unlike the response lists, packageName has no empty default, so it stays null
 * when null is passed in.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushRegistration {
    @Expose @SerializedName("user_id") private String userId;
    @Expose @SerializedName("push_token") private String pushToken;
    @Expose @SerializedName("package_name") private List<String> packageName = null;

    public PushRegistration(String userId, String pushToken, List<String> packageName){
        this.userId = userId;
        this.pushToken = pushToken;
        this.packageName = packageName;
    }
}
