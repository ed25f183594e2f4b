/*
 * Stand-in for Twitter Kit's callback (com.twitter.sdk.android.core.e as the app calls it), which
 * no registry serves here: a(result) on success, a(exception) on failure.
 */
package com.twitter.sdk.android.core;

public abstract class e<T> {
    public abstract void a(k<T> result);

    public abstract void a(TwitterException exception);
}
