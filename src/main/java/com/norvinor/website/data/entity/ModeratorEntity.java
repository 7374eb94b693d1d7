/*
 * Holds a session id and an authority string. The fastjson JSONField annotations map the
 * capitalised JSON keys SessionId and Authority onto these lower-case fields.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ModeratorEntity implements Serializable{

    @JSONField(name = "SessionId")
    private String sessionId;
    @JSONField(name = "Authority")
    private String authority;

    public String getAuthority() {
        return authority;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
