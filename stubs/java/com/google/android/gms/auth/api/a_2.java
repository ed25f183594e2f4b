/*
 * Stand-in for Google Play services' Auth entry point (com.google.android.gms.auth.api.a_2 as the
 * app calls it), which no registry serves here: f is the Google sign-in API a client is built
 * with, k the sign-in calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {
    public static final Api<GoogleSignInOptions> f = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi k = new GoogleSignInApi();

    private a_2() {
    }
}
