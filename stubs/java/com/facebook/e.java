/*
 * Stand-in for the Facebook SDK's callback manager (com.facebook.e as the app calls it), which no
 * registry serves here. e.a_2.a() creates one; a(requestCode, resultCode, data), called from the
 * activity's onActivityResult, hands the result to whatever was registered for that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e {
    /** What a login registers for its request code. */
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    private e() {
    }

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /** Factory. */
    public static class a_2 {
        public static e a() {
            return new e();
        }
    }
}
