/*
 * Stand-in for Twitter Kit's user token (com.twitter.sdk.android.core.p as the app calls it), which
 * no registry serves here: b is the token, c its secret.
 */
package com.twitter.sdk.android.core;

public class p {
    public final String b;
    public final String c;

    public p(String token, String secret) {
        this.b = token;
        this.c = secret;
    }
}
