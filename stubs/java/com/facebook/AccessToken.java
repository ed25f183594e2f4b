/*
 * Stand-in for the Facebook SDK's access token, which no registry serves here.
 * getCurrentAccessToken() is the current token, getToken() its value. A token also keeps the
 * profile the login screen returned with it, which the graph request answers from.
 */
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Bundle profile;

    /**
     * Unlike the SDK's token, this one carries the login's profile, copied in.
     */
    public AccessToken(String token, Bundle profile) {
        this.token = token;
        this.profile = new Bundle(profile);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    Bundle profile() {
        return profile;
    }
}
