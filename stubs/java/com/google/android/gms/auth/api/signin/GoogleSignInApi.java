/*
 * Stand-in for Google sign-in's calls (Auth.GoogleSignInApi), which no registry serves here.
 * getSignInIntent(client) is the intent of the sign-in screen, which the caller starts for its
 * result. getSignInResultFromIntent(data) reads the account that screen returns in its result intent, as the extras
 * EXTRA_ID, EXTRA_EMAIL, EXTRA_NAME, EXTRA_PHOTO_URL and EXTRA_TOKEN; a missing intent
 * (cancelled) or one without an id is an unsuccessful result. The token is kept for the auth
 * token call under the account's email.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "stubs.signin.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_TOKEN = "token";

    public Intent getSignInIntent(GoogleApiClient client) {
        if (!client.hasApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API)) {
            throw new IllegalStateException("The client was built without the Google sign-in API");
        }
        // Play services' intent opens its own sign-in activity; this one goes to whatever handles
        // ACTION_SIGN_IN.
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        com.google.android.gms.auth.GoogleAuthUtil.remember(email, data.getStringExtra(EXTRA_TOKEN));
        return new GoogleSignInResult(new GoogleSignInAccount(id, email, data.getStringExtra(EXTRA_NAME),
                photo == null ? null : Uri.parse(photo)));
    }
}
