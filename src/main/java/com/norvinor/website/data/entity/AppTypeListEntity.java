/*
 * Turns a JSON array into AppTypeEntity objects in array order; each element is turned back into a
 * string and parsed by AppTypeEntity. The list is final with no setter, and each parseEntity call
 * appends to it.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏分类列表
 */
public class AppTypeListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<AppTypeEntity> mAppTypes = new ArrayList<>();

    public List<AppTypeEntity> getAppTypes() {
        return mAppTypes;
    }

    @Override
    public void parseEntity(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            AppTypeEntity entity = new AppTypeEntity();
            entity.parseEntity(array.getString(i));

            mAppTypes.add(entity);
        }
    }

}
