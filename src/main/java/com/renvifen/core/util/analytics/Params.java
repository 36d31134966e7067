package com.renvifen.core.util.analytics;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values sent along with an analytics event. put returns this, so calls chain.
 */
public class Params implements Serializable {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Params() {
    }

    /**
     * Copies the entries of a JSON object; primitives as their text. JSON null gives no params.
     */
    public Params(JsonElement object) {
        if (object.isJsonNull()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
    }

    public Params put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
