package com.renvifen.core.storage;

/** A persistent object store, addressed by class and key. */
public interface IStorage {
    /** The stored value, or null. */
    <T> T get(String key, Class<T> cls);

    void put(String key, Object value);

    void delete(String key, Class<?> cls);

    void clearAllData();

    /** Drops the in-memory copies; the stored values stay. */
    void onLowMemory();
}
