/*
 * Stand-in for the Facebook SDK's graph request, which no registry serves here.
 * newMeRequest(token, callback) is the request for the token's own profile, setParameters sets
 * its parameters, executeAsync() runs it: the callback gets, on the main thread, the
 * profile fields named in the "fields" parameter (id and name when none is given) that the
 * login result carried.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Callback for a request that answers one JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = new Bundle(parameters);
    }

    /**
     * Unlike the SDK, which queries the Graph API over the network and returns a
     * GraphRequestAsyncTask, this returns nothing and answers from the token's stored profile,
     * skipping fields it lacks.
     */
    public void executeAsync() {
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
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
