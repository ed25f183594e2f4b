/*
 * Stand-in for the Facebook SDK's login result (com.facebook.login.l as the app calls it), which
 * no registry serves here: a() is the access token the login returned.
 */
package com.facebook.login;

import com.facebook.a_2;

public class l {
    private final a_2 accessToken;

    l(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 a() {
        return accessToken;
    }
}
