/*
 * Generic wrapper of a server answer. isSuccess needs the top-level ret and any nested error ret
 * to be 0. getError always hands back an error object that callers can report.
 */
package com.cmcm.cmgame.gamedata.response;

/**
 * The game server's answer: {"ret":0,"data":...}, or an error block whose ret is not 0.
 */
public class BaseResponse<T> {

    private int ret;
    private T data;
    private Error error;

    public boolean isSuccess() {
        // Example: ret 0 with an error block whose ret is 5 still counts as a failure.
        return ret == 0 && (error == null || error.getRet() == 0);
    }

    public T getData() {
        return data;
    }

    /** Never null: a missing block reads as the answer's own ret. */
    public Error getError() {
        if (error == null) {
            // The made-up error carries only the top-level ret; its msg stays null.
            Error e = new Error();
            e.ret = ret;
            return e;
        }
        return error;
    }

    public static class Error {
        private int ret;
        private String msg;

        public int getRet() {
            return ret;
        }

        public String getMsg() {
            return msg;
        }
    }
}
