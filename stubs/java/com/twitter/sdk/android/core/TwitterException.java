/*
 * Stand-in for Twitter Kit's error, which no registry serves here.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
