/*
 * Stores objects as JSON strings in one SharedPreferences file per storage key, with an in-memory
 * map in front. get checks the map first and parses from disk only on a miss, then keeps the
 * parsed object. put, delete and clearAllData change the map and the file together. onLowMemory
 * empties only the map, so later reads parse again from disk. All methods are synchronized on the
 * instance, and getInstance hands out one shared instance per key.
 */
package com.renvifen.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvifen.core.api.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects as JSON (the project's Gson, so {@code @Expose} fields) in the SharedPreferences
 * file named by the app's storage key, with an in-memory copy of each value read or written.
 */
public class StorageProxy implements IStorage {
    /**
     * One StorageProxy per SharedPreferences file name, so every caller with the same key shares
     * one cache.
     */
    private static final Map<String, StorageProxy> instances = new HashMap<String, StorageProxy>();

    private final SharedPreferences store;
    private final Map<String, Object> cache = new HashMap<String, Object>();
    private final Gson gson = JsonParser.getDeserializingInstance();

    private StorageProxy(SharedPreferences store) {
        this.store = store;
    }

    /** The store opened with this key; the same instance for the same key. */
    public static synchronized IStorage getInstance(Context context, String key) {
        // The lookup and the insert run under the class lock, so two threads asking for a new key
        // still get a single instance.
        StorageProxy storage = instances.get(key);
        if (storage == null) {
            storage = new StorageProxy(context.getSharedPreferences(key, Context.MODE_PRIVATE));
            instances.put(key, storage);
        }
        return storage;
    }

    /**
     * Entries are named by class and key together, so one key can hold a value of each class: key
     * "me" for class com.x.User becomes "com.x.User:me".
     */
    private static String name(String key, Class<?> cls) {
        return cls.getName() + ":" + key;
    }

    @Override
    public synchronized <T> T get(String key, Class<T> cls) {
        String name = name(key, cls);
        // A cached object is returned as the same instance. Changes made to it show in later gets
        // but reach disk only through another put.
        Object value = cache.get(name);
        if (value == null) {
            String json = store.getString(name, null);
            if (json == null) {
                return null;
            }
            // A parsed value is cached, so the JSON for a name is parsed at most once until the
            // cache is cleared.
            value = gson.fromJson(json, cls);
            cache.put(name, value);
        }
        return cls.cast(value);
    }

    @Override
    public synchronized void put(String key, Object value) {
        // The entry is named by the value's runtime class, so get must pass that exact class to
        // find it. Passing a supertype builds a different name and misses.
        String name = name(key, value.getClass());
        cache.put(name, value);
        // apply() updates SharedPreferences in memory at once and writes the file in the
        // background, so this call does not wait for the disk.
        store.edit().putString(name, gson.toJson(value)).apply();
    }

    @Override
    public synchronized void delete(String key, Class<?> cls) {
        String name = name(key, cls);
        cache.remove(name);
        store.edit().remove(name).apply();
    }

    @Override
    public synchronized void clearAllData() {
        cache.clear();
        store.edit().clear().apply();
    }

    @Override
    public synchronized void onLowMemory() {
        // Only the cache is emptied; the next get reads each value from disk again.
        cache.clear();
    }
}
