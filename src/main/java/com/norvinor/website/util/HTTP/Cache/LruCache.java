/*
 * Keeps values in an access-ordered LinkedHashMap, so the least recently read or written entry
 * comes first, and keeps each key's expiry timestamp in a second map. put adds the new entry's
 * size, subtracts any replaced entry's size, then trims from the eldest until size is within
 * maxSize. get checks the expiry first and drops a stale entry through remove, which keeps both
 * maps and size in step.
 */
package com.norvinor.website.util.HTTP.Cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache whose entries may carry an expiry time (absolute, in ms): an
 * expired entry is dropped when it is next read. Sizes come from sizeOf (1 an entry unless
 * overridden); past maxSize the oldest entries go.
 */
public class LruCache<K, V> {

    /**
     * Access order is true: get and put move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(0, 0.75f, true);
    private final Map<K, Long> expiries = new LinkedHashMap<>();
    private final int maxSize;
    private int size;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    public final synchronized V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            // The test is strictly less than, so an entry is still returned at its exact expiry
            // millisecond.
            remove(key);
            return null;
        }
        return map.get(key);
    }

    public final V put(K key, V value) {
        // Long.MAX_VALUE as the expiry means the entry never expires.
        return put(key, value, Long.MAX_VALUE);
    }

    public final synchronized V put(K key, V value, long expiryTimestamp) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        size += sizeOf(key, value);
        V previous = map.put(key, value);
        expiries.put(key, expiryTimestamp);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        // An entry bigger than maxSize on its own is evicted right after it is put.
        trimToSize(maxSize);
        return previous;
    }

    public final synchronized V remove(K key) {
        V previous = map.remove(key);
        expiries.remove(key);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        return previous;
    }

    private void trimToSize(int max) {
        while (size > max && !map.isEmpty()) {
            Map.Entry<K, V> eldest = map.entrySet().iterator().next();
            remove(eldest.getKey());
        }
    }

    /**
     * Must give the same size for an entry each time it is asked, since put and remove later
     * subtract what it returns.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public final synchronized int size() {
        return size;
    }
}
