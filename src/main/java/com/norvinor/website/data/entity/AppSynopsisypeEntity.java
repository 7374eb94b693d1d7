/*
 * Holds an app id and its synopsis text, filled by fastjson from the "AppId" and "Synopsis" keys
 * named in the annotations.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class AppSynopsisypeEntity {

    @JSONField(name = "AppId")
    private long appId;
    @JSONField(name = "Synopsis")
    private String synopsis;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public long getAppId() {
        return appId;
    }

    public String getSynopsis() {
        return synopsis;
    }
}
