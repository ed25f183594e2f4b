/*
 * User model used both ways: it is sent as the JSON body of login, create and update calls and
 * parsed back inside UserResponse. Callers pick the constructor that fits the call, and any field
 * that constructor does not set stays null. userId and followed have no setter, so they are filled
 * only from responses.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User2 {
    @Expose @SerializedName("user_id") private String userId;
    @Expose @SerializedName("user_name") private String userName;
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("password") private String password;
    @Expose @SerializedName("media_id") private String mediaId;
    @Expose @SerializedName("media_account") private String mediaAccount;
    @Expose @SerializedName("access_token") private String accessToken;
    @Expose @SerializedName("secret") private String secret;
    @Expose @SerializedName("user_image_url") private String userImageUrl;
    @Expose @SerializedName("cover_image_url") private String coverImageUrl;
    @Expose @SerializedName("followed") private Boolean followed;
    @Expose @SerializedName("published") private Boolean published;

    /**
     * Leaves every field null, for callers that fill values through setters or let the JSON
     * converter populate them.
     */
    public User2() {}

    /**
     * Sets only visibility and the two image URLs; name, email, password and media fields stay
     * null.
     */
    public User2(Boolean published, String userImageUrl, String coverImageUrl) {
        this.published = published;
        this.userImageUrl = userImageUrl;
        this.coverImageUrl = coverImageUrl;
    }

    /**
     * Carries account details including a password; the media fields, access token and secret stay
     * null.
     */
    public User2(String userName, String email, String password, String userImageUrl, String coverImageUrl, Boolean published) {
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.userImageUrl = userImageUrl;
        this.coverImageUrl = coverImageUrl;
        this.published = published;
    }

    /**
     * Adds media_id, media_account, access_token and secret but leaves published null, so calling
     * isPublished on an object built this way throws.
     */
    public User2(String userName, String email, String password, String userImageUrl, String coverImageUrl, String mediaId, String mediaAccount, String accessToken, String secret) {
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.userImageUrl = userImageUrl;
        this.coverImageUrl = coverImageUrl;
        this.mediaId = mediaId;
        this.mediaAccount = mediaAccount;
        this.accessToken = accessToken;
        this.secret = secret;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public void setCoverImageUrl (String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    /**
     * Unboxes published, so it throws NullPointerException whenever published is null, as it is
     * after the no-argument or nine-argument constructor until setPublished is called.
     */
    public boolean isPublished() {
        return published;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    /**
     * Follows the same unboxing rule. followed has no setter, so it is non-null only when a
     * response supplied it.
     */
    public boolean isFollowed() {
        return followed;
    }

    public String getMediaId() {
        return mediaId;
    }
}
