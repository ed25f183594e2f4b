/*
 * Stand-in for a Google Play services API key that a client is built with, which no registry
 * serves here. O is the options type the API takes.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
