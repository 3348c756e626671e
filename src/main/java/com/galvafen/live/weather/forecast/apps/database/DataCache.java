/*
 * Process-wide in-memory store for passing objects between parts of the app, held by a
 * double-checked singleton. Three separate maps hold values by runtime class, by int key and by
 * string key. Each map is created on its first push; get leaves the value in place and pop removes
 * it.
 */
package com.galvafen.live.weather.forecast.apps.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataStringMap;

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the live map itself, which is null until the first push with a string key.
     */
    public Map<String, Object> getDataStringMap() {
        return this.dataStringMap;
    }

    public <T> void push(T obj) {
        if (this.dataMap == null) {
            this.dataMap = new HashMap<>();
        }

        // Keyed by obj.getClass(), so get and pop need the exact runtime class: an ArrayList
        // pushed here is found under ArrayList.class, not List.class, and a second push of the
        // same class replaces the first.
        this.dataMap.put(obj.getClass(), obj);
    }

    public <T> T pop(Class cls) {
        Object data = null;
        data = this.dataMap.get(cls);
        this.dataMap.remove(cls);

        return (T) data;
    }

    public <T> T get(Class cls) {
        Object data = null;
        data = this.dataMap.get(cls);

        return (T) data;
    }

    public <T> void push(int key, T obj) {
        if (this.dataListMap == null) {
            this.dataListMap = new HashMap<>();
        }

        this.dataListMap.put(key, obj);
    }

    public <T> T pop(int key) {
        Object data = null;
        data = this.dataListMap.get(key);
        this.dataListMap.remove(key);

        return (T) data;
    }

    public <T> T get(int key) {
        Object data = null;
        data = this.dataListMap.get(key);

        return (T) data;
    }

    public <T> void push(String key, T obj) {
        if (this.dataStringMap == null) {
            this.dataStringMap = new HashMap<>();
        }

        this.dataStringMap.put(key, obj);
    }

    public <T> T pop(String key) {
        Object data = null;
        data = this.dataStringMap.get(key);
        this.dataStringMap.remove(key);

        return (T) data;
    }

    public <T> T get(String key) {
        Object data = null;
        data = this.dataStringMap.get(key);

        return (T) data;
    }

}
