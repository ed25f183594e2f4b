/*
 * Stand-in for Google sign-in options, which no registry serves here. d_3 is the default sign-in;
 * the builder's b() and c() ask for more of the profile, d() builds. The stand-in sign-in screen
 * returns the account as it is, so the options carry nothing further.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(GoogleSignInOptions options) {
        }

        public a_2 b() {
            return this;
        }

        public a_2 c() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
