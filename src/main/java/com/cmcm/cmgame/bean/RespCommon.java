/*
 * Read-only; a block without ret reads as success, since an int field defaults to 0.
 */
package com.cmcm.cmgame.bean;

/**
 * The status block of an account answer: ret 0 is success.
 */
public class RespCommon {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
