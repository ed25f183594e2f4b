/*
 * Holds account data in plain fields that are set once by a constructor and then only read through
 * getters. Unlike the other request types here, it carries no @SerializedName annotations, so its
 * fields have no JSON key mapping of their own.
 */
package jp.co.selnonor.coelacanth.api;

public class AccountRequest {
    private String userId;
    private String userName;
    private String userImageUrl;
    private String email;
    private String password;
    private String accessToken;
    private Boolean published;

    /**
     * Leaves published unset, so getPublished returns null for objects built with this
     * constructor.
     */
    public AccountRequest(String userId, String userName, String userImageUrl, String email, String password, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.email = email;
        this.password = password;
        this.accessToken = accessToken;
    }

    public AccountRequest(String userId, String userName, String userImageUrl, String email, String password, String accessToken, Boolean published) {
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.email = email;
        this.password = password;
        this.accessToken = accessToken;
        this.published = published;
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

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns a boxed value because the six-argument constructor leaves it null; callers that
     * unbox it must check for null first.
     */
    public Boolean getPublished() {
        return published;
    }
}
