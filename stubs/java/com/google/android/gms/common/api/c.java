/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api.c as the app
 * calls it), which no registry serves here: it holds the APIs and options it was built with and
 * never fails to connect, so the failure listener is never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class c {
    private final Map<Api<?>, Object> apis;

    c(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 connectionResult);
    }

    /** Builder: a(activity, listener) ties the client to the activity, a(api, options) adds an API, b() builds. */
    public static class a_2 {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public a_2(Context context) {
        }

        public a_2 a(FragmentActivity activity, c_2 listener) {
            return this;
        }

        public <O> a_2 a(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public c b() {
            return new c(new HashMap<>(apis));
        }
    }
}
