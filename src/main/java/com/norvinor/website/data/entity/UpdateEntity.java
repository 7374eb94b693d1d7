/*
 * Wraps an app update: parseEntity hands the same JSON string first to the base class parser and
 * then to a new AppEntity, replacing any earlier appEntity.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import org.json.JSONException;

/**
 * 应用更新实体类
 */
public class UpdateEntity extends BaseEntity {

    private AppEntity appEntity;

    public AppEntity getAppEntity() {
        return appEntity;
    }

    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
    }

    @Override
    public void parseEntity(String content) throws JSONException {
        super.parseEntity(content);

        appEntity = new AppEntity();
        appEntity.parseEntity(content);

    }

}
