/*
 * Stand-in for a Google sign-in result (com.google.android.gms.auth.api.signin.b_2 as the app calls
 * it), which no registry serves here: c() tells whether an account came back, a() is that account.
 */
package com.google.android.gms.auth.api.signin;

public class b_2 {
    private final GoogleSignInAccount account;

    b_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
