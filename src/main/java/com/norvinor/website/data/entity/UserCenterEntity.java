/*
 * Plain holder for one user-center entry with an id, a name, a picture id and an unread count; it
 * implements neither Serializable nor a JSON parser and is filled only through its setters.
 */
package com.norvinor.website.data.entity;

public class UserCenterEntity {

    private int id;
    private String ucName;
    private int picId;
    private int unRead;

    public int getId() {
        return id;
    }

    public String getUcName() {
        return ucName;
    }

    public int getPicId() {
        return picId;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUcName(String ucName) {
        this.ucName = ucName;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }
}
