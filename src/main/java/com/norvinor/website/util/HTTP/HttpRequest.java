/*
 * Lists the methods a request can use; each constant's toString gives the name as it is sent,
 * which is the same as its identifier.
 */
package com.norvinor.website.util.HTTP;

/**
 * The request side of the HTTP helpers: the methods a request can have.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET("GET"), POST("POST"), PUT("PUT"), HEAD("HEAD"), MOVE("MOVE"), COPY("COPY"),
        DELETE("DELETE"), OPTIONS("OPTIONS"), TRACE("TRACE"), CONNECT("CONNECT");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
