/*
 * Keeps the raw JSON text as categoryValue when parseEntity gets type -10, then passes every call,
 * whatever its type, on to the base class's parseEntity.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 分类数据
 */
public class CategoryStringEntity extends BaseEntity implements Serializable {
    private String categoryValue;

    public String getCategoryValue() {
        return categoryValue;
    }

    @Override
    public void parseEntity(String json, int type) throws JSONException {
        if (type == -10) {
            categoryValue = json;
        }
        super.parseEntity(json, type);
    }
}
