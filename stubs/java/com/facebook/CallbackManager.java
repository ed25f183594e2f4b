/*
 * Stand-in for the Facebook SDK's callback manager, which no registry serves here.
 * Factory.create() creates one; onActivityResult(requestCode, resultCode, data), called from the
 * activity's onActivityResult, hands the result to whatever was registered for that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in the SDK, CallbackManager is an interface.
 */
public class CallbackManager {
    /** What a login registers for its request code. */
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /** Factory. */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
