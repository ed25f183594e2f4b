/*
 * Stand-in for Twitter Kit's user model, which no registry serves here: a is the email (null when
 * the account shares none), c the profile image address.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final String a;
    public final String c;

    public User(String email, String profileImageUrl) {
        this.a = email;
        this.c = profileImageUrl;
    }
}
