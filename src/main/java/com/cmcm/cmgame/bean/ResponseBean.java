/*
 * Generic wrapper; isSuccess only checks that ret equals 0, so a successful answer can still carry
 * null data.
 */
package com.cmcm.cmgame.bean;

/**
 * A pay-server answer: {"ret":0,"msg":"","data":...}.
 */
public class ResponseBean<T> {

    private int ret;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return ret == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
