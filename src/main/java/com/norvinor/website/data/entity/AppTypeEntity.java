/*
 * Reads one game category from a JSON object: its id, name, icon and the number of apps in it.
 * parseEntity copies each of the four keys only when it is present and not null, so a missing key
 * leaves the field at 0 or null.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTypeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    // 游戏分类id
    private long mTypeId;
    // 游戏分类名称
    private String mTypeName;
    // 游戏分类图标
    private String mIcon;
    // 游戏个数
    private int mAppSum;

    public int getAppSum() {
        return mAppSum;
    }

    public String getIcon() {
        return mIcon;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /**
     * A present value that cannot be converted makes getLong, getString or getInt throw
     * JSONException, which reaches the caller with the fields read so far already set.
     */
    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("TypeId"))
            setTypeId(jsonObject.getLong("TypeId"));

        if (!jsonObject.isNull("TypeName"))
            setTypeName(jsonObject.getString("TypeName"));

        if (!jsonObject.isNull("Icon"))
            setIcon(jsonObject.getString("Icon"));

        if (!jsonObject.isNull("AppSum"))
            setAppSum(jsonObject.getInt("AppSum"));
    }

    public void setAppSum(int pMAppSum) {
        mAppSum = pMAppSum;
    }

    public void setIcon(String pMIcon) {
        mIcon = pMIcon;
    }

    public void setTypeId(long pMTypeId) {
        mTypeId = pMTypeId;
    }

    public void setTypeName(String pMTypeName) {
        mTypeName = pMTypeName;
    }

}
