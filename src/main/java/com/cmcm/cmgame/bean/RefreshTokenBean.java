/*
 * Read-only: the status block plus the new refresh token and restore payload, each null when the
 * answer lacks it.
 */
package com.cmcm.cmgame.bean;

/**
 * Answer of the token refresh.
 */
public class RefreshTokenBean {

    private RespCommon respCommon;
    private String refreshToken;
    private String restorePayload;

    public RespCommon getRespCommon() {
        return respCommon;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRestorePayload() {
        return restorePayload;
    }
}
