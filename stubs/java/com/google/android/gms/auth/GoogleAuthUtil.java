/*
 * Stand-in for Google Play services' auth token call, which no registry serves here.
 * getToken(context, account, scope) answers the token that the
 * sign-in result returned for that account; an account that no sign-in result carried a token for
 * gets a GoogleAuthException.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    /** Called when a sign-in result is read: keeps its token for the account's email. */
    public static void remember(String accountName, String token) {
        if (accountName == null) {
            return;
        }
        if (token == null) {
            tokens.remove(accountName);
        } else {
            tokens.put(accountName, token);
        }
    }

    /**
     * Play services fetches a token for the scope; this ignores context and scope and only looks
     * up the remembered one.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        String token = tokens.get(account.name);
        if (token == null) {
            throw new GoogleAuthException("No token for " + account.name + " (" + scope + ")");
        }
        return token;
    }
}
