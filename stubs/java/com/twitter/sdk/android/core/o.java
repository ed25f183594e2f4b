/*
 * Stand-in for Twitter Kit's app credentials (com.twitter.sdk.android.core.o as the app calls it),
 * which no registry serves here. The sign-in screen is told the app's key; the stand-in has no use
 * for the secret.
 */
package com.twitter.sdk.android.core;

public class o {
    private final String consumerKey;

    public o(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
