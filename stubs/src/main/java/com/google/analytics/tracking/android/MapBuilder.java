/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android.MapBuilder),
 * which is not served by Maven Central. It only builds the map of hit parameters.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an analytics hit, keyed as Google Analytics v3 keys them.
 */
public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    /**
     * A null label or value is left out.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : Long.toString(value));
        return builder;
    }

    /**
     * Private here, whereas the library's MapBuilder exposes a public set(key, value) that callers
     * can chain.
     */
    private void set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<>(mMap);
    }
}
