/*
 * Extends the basic user info with a ban expiry and a lock type id, which fastjson maps from
 * "ExpireDate" and "TypeId". Parcel support writes the parent's three strings first and these two
 * after, and reads them back in that same order.
 */
package com.norvinor.website.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class UserForbiddenInfoEntity extends UserInfoEntity implements Parcelable {

    /**
     * ExpireDate
     * TypeId
     */
    @JSONField(name = "ExpireDate")
    private String expireDate;
    @JSONField(name = "TypeId")
    private String lockedTypeId;

    public UserForbiddenInfoEntity() {
    }

    /**
     * This class's own CREATOR makes unparcelling build this subclass through the Parcel
     * constructor below instead of going through the parent's.
     */
    public static final Creator<UserForbiddenInfoEntity> CREATOR = new Creator<UserForbiddenInfoEntity>() {
        @Override
        public UserForbiddenInfoEntity createFromParcel(Parcel source) {
            return new UserForbiddenInfoEntity(source);
        }

        @Override
        public UserForbiddenInfoEntity[] newArray(int size) {
            return new UserForbiddenInfoEntity[size];
        }
    };

    public static Creator<UserForbiddenInfoEntity> getCREATOR() {
        return CREATOR;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getLockedTypeId() {
        return lockedTypeId;
    }

    public void setLockedTypeId(String lockedTypeId) {
        this.lockedTypeId = lockedTypeId;
    }

    @Override
    public String toString() {
        return "UserForbiddenInfoEntity{" +
                "expireDate='" + expireDate +
                "'lockedTypeId='" + lockedTypeId + '\'' +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.expireDate);
        dest.writeString(this.lockedTypeId);
    }

    /**
     * Must read in exactly the order writeToParcel writes: super(in) consumes the parent's three
     * strings, then expireDate, then lockedTypeId; swapping any step shifts every later value.
     */
    protected UserForbiddenInfoEntity(Parcel in) {
        super(in);
        this.expireDate = in.readString();
        this.lockedTypeId = in.readString();
    }
}
