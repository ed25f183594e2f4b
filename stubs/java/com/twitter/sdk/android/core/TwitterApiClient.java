/*
 * Stand-in for Twitter Kit's API client, which no registry serves here. getAccountService() is
 * the account service, whose verifyCredentials answers, on the main thread, the account of the client's
 * session.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public class AccountService {
        public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        callback.failure(new TwitterException("No session"));
                    } else {
                        // Answers with the user kept in the session and makes no network call,
                        // whereas Twitter Kit asks Twitter's API.
                        callback.success(new Result<>(session.user));
                    }
                }
            });
        }
    }
}
