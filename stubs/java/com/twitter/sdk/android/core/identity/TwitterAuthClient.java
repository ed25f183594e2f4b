/*
 * Stand-in for Twitter Kit's auth client, which no registry serves here. authorize(activity, callback)
 * starts the sign-in screen for request code 140, telling it the app's key.
 * onActivityResult(requestCode, resultCode, data) reads that screen's result:
 * a cancelled result, one without an intent, or one without EXTRA_USER_ID (a long) or EXTRA_TOKEN
 * is a failure; otherwise the session (EXTRA_USER_ID, EXTRA_SCREEN_NAME, EXTRA_TOKEN, EXTRA_SECRET,
 * with EXTRA_EMAIL and EXTRA_PROFILE_IMAGE_URL for the account) becomes the active session and is
 * handed on. As in Twitter Kit, one sign-in is under way at a time, whichever client reads it.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "stubs.signin.TWITTER_AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PROFILE_IMAGE_URL = "profile_image_url";

    private static Callback<TwitterSession> pending;

    private final Twitter twitter;

    public TwitterAuthClient() {
        twitter = Twitter.getInstance();
    }

    /**
     * No argument is checked here, whereas Twitter Kit throws IllegalArgumentException for a null
     * activity or callback.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        synchronized (TwitterAuthClient.class) {
            // A second authorize replaces the first callback, which is then never called, whereas
            // Twitter Kit fails the new request if one is already under way.
            pending = callback;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CONSUMER_KEY, twitter.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            callback = pending;
            pending = null;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        long userId = data == null ? 0 : data.getLongExtra(EXTRA_USER_ID, 0);
        if (resultCode != Activity.RESULT_OK || token == null || token.isEmpty() || userId == 0) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(userId, data.getStringExtra(EXTRA_SCREEN_NAME),
                new TwitterAuthToken(token, data.getStringExtra(EXTRA_SECRET)),
                new User(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_PROFILE_IMAGE_URL)));
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
