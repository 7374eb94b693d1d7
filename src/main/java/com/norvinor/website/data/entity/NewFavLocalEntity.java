/*
 * Pairs an app id with an integer type code as a plain value holder, with no parsing or validation
 * of either.
 */
package com.norvinor.website.data.entity;

public class NewFavLocalEntity {
    private long appId;
    private int fType;

    public long getAppId() {
        return appId;
    }

    public int getfType() {
        return fType;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setfType(int fType) {
        this.fType = fType;
    }
}
