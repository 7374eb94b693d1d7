/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.convert.Converter: turns the raw okhttp response into T
 * (called on the okhttp worker thread).
 */
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
