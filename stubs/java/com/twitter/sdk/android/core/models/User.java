/*
 * Stand-in for Twitter Kit's user model, which no registry serves here: the email is null when the
 * account shares none.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final String email;
    public final String profileImageUrl;

    public User(String email, String profileImageUrl) {
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
