/*
 * Stand-in for Fabric, which no registry serves here. with(context, kits) starts the kits; as with Fabric, a kit of a type that is already started
 * stays as it is. getKit answers a started kit and fails for one that was never started.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Fabric {
    private static final Map<Class<?>, Object> kits = new HashMap<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Object... started) {
        for (Object kit : started) {
            // Later calls still add kits of new types here, whereas Fabric ignores every with()
            // after the first.
            kits.putIfAbsent(kit.getClass(), kit);
        }
    }

    public static synchronized <T> T getKit(Class<T> type) {
        Object kit = kits.get(type);
        if (kit == null) {
            throw new IllegalStateException("Must start " + type.getName() + " with Fabric first");
        }
        return type.cast(kit);
    }
}
