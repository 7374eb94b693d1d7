/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.exception.HttpException: the failure given for 404 and 5xx.
 */
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    private static final long serialVersionUID = 8773734741709178425L;

    private int code;
    private String message;
    private transient okhttp3.Response response;

    public static HttpException NET_ERROR() {
        return new HttpException("network error! http response code is 404 or 5xx!");
    }

    public static HttpException COMMON(String message) {
        return new HttpException(message);
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(okhttp3.Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public okhttp3.Response response() {
        return response;
    }
}
