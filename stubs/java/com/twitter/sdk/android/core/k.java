/*
 * Stand-in for Twitter Kit's result (com.twitter.sdk.android.core.k as the app calls it), which no
 * registry serves here: a is the data.
 */
package com.twitter.sdk.android.core;

public class k<T> {
    public final T a;

    public k(T a) {
        this.a = a;
    }
}
