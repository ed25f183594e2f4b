/*
 * Stand-in for Twitter Kit's app credentials, which no registry serves here. The sign-in screen is told the app's key; the stand-in has no use
 * for the secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
