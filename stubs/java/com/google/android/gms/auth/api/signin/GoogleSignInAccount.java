/*
 * Stand-in for a Google sign-in account, which no registry serves here: a() id, c() email,
 * d() display name, g() photo address (null when the account has none).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String a() {
        return id;
    }

    public String c() {
        return email;
    }

    public String d() {
        return displayName;
    }

    public Uri g() {
        return photoUrl;
    }
}
