/*
 * Stand-in for Twitter Kit's API client, which no registry serves here. a() is the account
 * service, whose verifyCredentials answers, on the main thread, the account of the client's
 * session.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

public class TwitterApiClient {
    private final t session;

    public TwitterApiClient(t session) {
        this.session = session;
    }

    public AccountService a() {
        return new AccountService();
    }

    public class AccountService {
        public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final e<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        callback.a(new TwitterException("No session"));
                    } else {
                        callback.a(new k<>(session.user));
                    }
                }
            });
        }
    }
}
