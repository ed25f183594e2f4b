/*
 * Stand-in for Google sign-in options, which no registry serves here. DEFAULT_SIGN_IN is the default
 * sign-in; the builder's requestEmail() and requestProfile() ask for more of the profile, build()
 * builds. The stand-in sign-in screen
 * returns the account as it is, so the options carry nothing further.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Ignored here; Play services returns the email only when it is requested.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
