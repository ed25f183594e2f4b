/*
 * Stand-in for Twitter Kit's session (com.twitter.sdk.android.core.t as the app calls it), which no
 * registry serves here: a() user id, b() screen name, d() token. It also keeps the account the
 * sign-in screen returned, which verifyCredentials answers.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class t {
    private final long userId;
    private final String userName;
    private final p authToken;
    final User user;

    public t(long userId, String userName, p authToken, User user) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
        this.user = user;
    }

    public long a() {
        return userId;
    }

    public String b() {
        return userName;
    }

    public p d() {
        return authToken;
    }
}
