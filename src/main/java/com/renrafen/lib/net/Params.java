package com.renrafen.lib.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were set. Values are sent as given, so a caller
 * encodes a value that needs it; a null value leaves the key out.
 */
public class Params {

    private final LinkedHashMap<String, String> mValues = new LinkedHashMap<>();

    public static Params create() {
        return new Params();
    }

    /**
     * Alternating keys and values: create("lat", "1.5", "lng", "2.5").
     */
    public static Params create(String... keyValues) {
        Params params = new Params();
        // With an odd count, the last key has no value and is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.set(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static Params create(Map<String, String> values) {
        Params params = new Params();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            params.set(entry.getKey(), entry.getValue());
        }
        return params;
    }

    public Params set(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            // Setting an existing key again keeps its first position in the order.
            mValues.put(key, value);
        }
        return this;
    }

    /**
     * The query string, "k1=v1&k2=v2" (no leading "?").
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // With no parameters this is an empty string, so NetManager adds no "?".
        return query.toString();
    }
}
