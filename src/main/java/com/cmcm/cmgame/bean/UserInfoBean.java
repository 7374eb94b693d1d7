/*
 * Mutable user record with a numeric uid, a token and the restore payload; the setters let it be
 * filled or updated after login.
 */
package com.cmcm.cmgame.bean;

/**
 * The game centre's user: id, token and the restore payload that brings the account back.
 */
public class UserInfoBean {

    private long uid;
    private String token;
    private String restorePayLoad;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        // Never returns null: a missing token reads as an empty string, so callers can compare or
        // append it without a check.
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRestorePayLoad() {
        return restorePayLoad;
    }

    public void setRestorePayLoad(String restorePayLoad) {
        this.restorePayLoad = restorePayLoad;
    }
}
