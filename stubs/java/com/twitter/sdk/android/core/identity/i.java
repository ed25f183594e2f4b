/*
 * Stand-in for Twitter Kit's auth client (com.twitter.sdk.android.core.identity.i as the app calls
 * it), which no registry serves here. a(activity, callback) starts the sign-in screen for request
 * code 140, telling it the app's key. a(requestCode, resultCode, data) reads that screen's result:
 * a cancelled result, one without an intent, or one without EXTRA_USER_ID (a long) or EXTRA_TOKEN
 * is a failure; otherwise the session (EXTRA_USER_ID, EXTRA_SCREEN_NAME, EXTRA_TOKEN, EXTRA_SECRET,
 * with EXTRA_EMAIL and EXTRA_PROFILE_IMAGE_URL for the account) becomes the active session and is
 * handed on. As in Twitter Kit, one sign-in is under way at a time, whichever client reads it.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.a_2;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.e;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.t;

public class i {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "stubs.signin.TWITTER_AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PROFILE_IMAGE_URL = "profile_image_url";

    private static e<t> pending;

    private final a_2 twitter;

    public i() {
        twitter = a_2.getInstance();
    }

    public void a(Activity activity, e<t> callback) {
        synchronized (i.class) {
            pending = callback;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CONSUMER_KEY, twitter.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        e<t> callback;
        synchronized (i.class) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            callback = pending;
            pending = null;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        long userId = data == null ? 0 : data.getLongExtra(EXTRA_USER_ID, 0);
        if (resultCode != Activity.RESULT_OK || token == null || token.isEmpty() || userId == 0) {
            callback.a(new TwitterException("Authorize failed."));
            return;
        }
        t session = new t(userId, data.getStringExtra(EXTRA_SCREEN_NAME),
                new p(token, data.getStringExtra(EXTRA_SECRET)),
                new User(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_PROFILE_IMAGE_URL)));
        a_2.e().setActiveSession(session);
        callback.a(new k<>(session));
    }
}
