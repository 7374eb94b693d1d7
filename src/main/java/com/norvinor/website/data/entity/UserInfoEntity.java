/*
 * Carries a user's id, nickname and avatar and can be passed between Android components either as
 * a Parcelable or as Serializable; fastjson fills it from "UserId", "NickName" and "Avatar"
 * through the public no-argument constructor and setters.
 */
package com.norvinor.website.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfoEntity implements Parcelable, java.io.Serializable {

    /**
     * UserId
     */
    @JSONField(name = "UserId")
    private String userId;
    /**
     * NickName
     */
    @JSONField(name = "NickName")
    private String nickName;
    /**
     * Avatar
     */
    @JSONField(name = "Avatar")
    private String avatar;

    public UserInfoEntity() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "UserInfoEntity{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                "}";
    }

    public static final Creator<UserInfoEntity> CREATOR = new Creator<UserInfoEntity>() {
        @Override
        public UserInfoEntity createFromParcel(Parcel source) {
            return new UserInfoEntity(source);
        }

        @Override
        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in a fixed order that the Parcel constructor reads back;
     * writeString also accepts null, so unset fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
    }

    /**
     * Protected so the subclass can chain to it with super(in) and then read its own fields after
     * these three.
     */
    protected UserInfoEntity(Parcel in) {
        this.userId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
    }
}
