/*
 * Stand-in for Twitter Kit's session, which no registry serves here. It also keeps the account the
 * sign-in screen returned, which verifyCredentials answers.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {
    private final long userId;
    private final String userName;
    private final TwitterAuthToken authToken;
    final User user;

    public TwitterSession(long userId, String userName, TwitterAuthToken authToken, User user) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
