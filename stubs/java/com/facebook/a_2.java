/*
 * Stand-in for the Facebook SDK's access token (com.facebook.a_2 as the app calls it), which no
 * registry serves here. a() is the current token, b() its value. A token also keeps the profile the
 * login screen returned with it, which the graph request answers from.
 */
package com.facebook;

import android.os.Bundle;

public class a_2 {
    private static a_2 current;

    private final String token;
    private final Bundle profile;

    public a_2(String token, Bundle profile) {
        this.token = token;
        this.profile = new Bundle(profile);
    }

    public static synchronized a_2 a() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(a_2 accessToken) {
        current = accessToken;
    }

    public String b() {
        return token;
    }

    Bundle profile() {
        return profile;
    }
}
