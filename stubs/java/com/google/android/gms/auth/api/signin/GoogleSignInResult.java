/*
 * Stand-in for a Google sign-in result, which no registry serves here: isSuccess() tells whether an
 * account came back, getSignInAccount() is that account.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Has no getStatus(), unlike Play services.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
