/*
 * Stand-in for Google Play services' API client, which no registry serves here: it holds the APIs and options it was built with and
 * never fails to connect, so the failure listener is never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> apis;

    GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    /** Connection failure listener. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult);
    }

    /**
     * Builder: enableAutoManage(activity, listener) ties the client to the activity, addApi(api,
     * options) adds an API, build() builds.
     */
    public static class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        /**
         * Both arguments are ignored; Play services connects and disconnects with the activity's
         * lifecycle and reports failures to the listener.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
