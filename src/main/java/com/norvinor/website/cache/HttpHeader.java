package com.norvinor.website.cache;

/**
 * Header name/value pair. enqueue matches its key case-sensitively against "User-Agent".
 */
public class HttpHeader extends KeyValuePair {
    public HttpHeader(String key, String value) {
        super(key, value);
    }
}
