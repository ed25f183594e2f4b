/*
 * Stand-in for Twitter Kit's login button (com.twitter.sdk.android.core.identity.j as the app
 * calls it), which no registry serves here, of which only its hand-on of the sign-in screen's
 * result to the auth client is called: a(requestCode, resultCode, data).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;

public class j {
    private final i authClient;

    public j(Context context) {
        authClient = new i();
    }

    public void a(int requestCode, int resultCode, Intent data) {
        authClient.a(requestCode, resultCode, data);
    }
}
