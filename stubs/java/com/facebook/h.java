/*
 * Stand-in for the Facebook SDK's graph request (com.facebook.h as the app calls it), which no
 * registry serves here. h.a(token, callback) is the request for the token's own profile,
 * a(parameters) sets its parameters, j() runs it: the callback gets, on the main thread, the
 * profile fields named in the "fields" parameter (id and name when none is given) that the
 * login result carried.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class h {
    /** Callback for a request that answers one JSON object. */
    public interface c {
        void a(JSONObject object, k response);
    }

    private final a_2 accessToken;
    private final c callback;
    private Bundle parameters = new Bundle();

    private h(a_2 accessToken, c callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static h a(a_2 accessToken, c callback) {
        return new h(accessToken, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = new Bundle(parameters);
    }

    public void j() {
        final JSONObject object = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        Bundle profile = accessToken.profile();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile.getString(name) != null) {
                    object.put(name, profile.getString(name));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(object, new k(object));
            }
        });
    }
}
