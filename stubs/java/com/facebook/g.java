/*
 * Stand-in for the Facebook SDK's start-up call (com.facebook.g as the app calls it), which no
 * registry serves here. a(context) starts the SDK; logging in before it is started fails.
 */
package com.facebook;

import android.content.Context;

public final class g {
    private static boolean initialized;

    private g() {
    }

    public static synchronized void a(Context context) {
        initialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
