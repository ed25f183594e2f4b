/*
 * Stand-in for the Facebook SDK's login manager, which no registry serves here. getInstance() is
 * the one instance. logInWithReadPermissions(activity, permissions) starts the login screen for
 * request code 64206. registerCallback(callbackManager, callback) registers the callback for that
 * code:
 * when the activity hands the result to the callback manager, a cancelled result or one without an
 * intent is a cancel, a result without EXTRA_TOKEN or EXTRA_ID an error, and otherwise the token,
 * with the profile extras (EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL) beside it, becomes the current access
 * token and is handed on as a success.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "stubs.signin.FACEBOOK_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The Facebook SDK has not been started");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // The SDK opens its own login activity or browser; this stub only starts whatever answers
        // ACTION_LOGIN.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                String token = data.getStringExtra(EXTRA_TOKEN);
                String id = data.getStringExtra(EXTRA_ID);
                if (token == null || token.isEmpty() || id == null || id.isEmpty()) {
                    callback.onError(new FacebookException("The login result carries no access token"));
                    return;
                }
                Bundle profile = new Bundle();
                for (String key : new String[] {EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL}) {
                    if (data.getStringExtra(key) != null) {
                        profile.putString(key, data.getStringExtra(key));
                    }
                }
                AccessToken accessToken = new AccessToken(token, profile);
                AccessToken.setCurrentAccessToken(accessToken);
                // The SDK's LoginResult also reports granted and denied permissions; here the
                // requested permissions are never checked or kept.
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
