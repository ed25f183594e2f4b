/*
 * Stand-in for the Facebook SDK's start-up call, which no registry serves here.
 * sdkInitialize(context) starts the SDK; logging in before it is started fails.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
