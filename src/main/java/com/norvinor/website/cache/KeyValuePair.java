/*
 * Pairs a key with its value in final fields set once by the constructor; either may be null, as
 * nothing checks them.
 */
package com.norvinor.website.cache;

/**
 * An immutable key and its value.
 */
public class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
