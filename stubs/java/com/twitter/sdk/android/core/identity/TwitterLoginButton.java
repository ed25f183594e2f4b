/*
 * Stand-in for Twitter Kit's login button, which no registry serves here, of which only its hand-on
 * of the sign-in screen's result to the auth client is called: onActivityResult(requestCode,
 * resultCode, data).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;

/**
 * Not a View here, whereas Twitter Kit's login button is a Button that starts the sign-in when
 * tapped.
 */
public class TwitterLoginButton {
    private final TwitterAuthClient authClient;

    public TwitterLoginButton(Context context) {
        authClient = new TwitterAuthClient();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
