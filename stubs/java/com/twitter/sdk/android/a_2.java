/*
 * Stand-in for Twitter Kit's kit (com.twitter.sdk.android.a_2 as the app calls it), which no
 * registry serves here. new a_2(config) is started through Fabric; a(session) is the API client
 * for a session, e() the session manager, whose b() is the active session that the last sign-in
 * set.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.o;
import com.twitter.sdk.android.core.t;

public class a_2 {
    private final o authConfig;
    private final SessionManager sessionManager = new SessionManager();

    public a_2(o authConfig) {
        this.authConfig = authConfig;
    }

    public static a_2 getInstance() {
        return io.fabric.sdk.android.c.getKit(a_2.class);
    }

    public o getAuthConfig() {
        return authConfig;
    }

    public static TwitterApiClient a(t session) {
        getInstance();
        return new TwitterApiClient(session);
    }

    public static SessionManager e() {
        return getInstance().sessionManager;
    }

    public static class SessionManager {
        private t activeSession;

        public synchronized t b() {
            return activeSession;
        }

        public synchronized void setActiveSession(t session) {
            activeSession = session;
        }
    }
}
