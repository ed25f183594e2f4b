/*
 * Stand-in for Twitter Kit's result, which no registry serves here.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    /**
     * Twitter Kit's Result also holds the HTTP response; here only data is kept.
     */
    public Result(T data) {
        this.data = data;
    }
}
