/*
 * Stand-in for Twitter Kit's kit, which no registry serves here. new Twitter(config) is started
 * through Fabric; getApiClient(session) is the API client for a session, getSessionManager() the
 * session manager, whose getActiveSession() is the session that the last sign-in set.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private final TwitterAuthConfig authConfig;
    private final SessionManager sessionManager = new SessionManager();

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static Twitter getInstance() {
        return io.fabric.sdk.android.Fabric.getKit(Twitter.class);
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        getInstance();
        return new TwitterApiClient(session);
    }

    public static SessionManager getSessionManager() {
        return getInstance().sessionManager;
    }

    public static class SessionManager {
        /**
         * Kept only in memory, so the session is gone once the process ends, whereas Twitter Kit
         * persists its sessions.
         */
        private TwitterSession activeSession;

        public synchronized TwitterSession getActiveSession() {
            return activeSession;
        }

        public synchronized void setActiveSession(TwitterSession session) {
            activeSession = session;
        }
    }
}
