/*
 * Abstract callback for a BaseEntity subtype, receiving the entity alone or with a status code and
 * raw bytes.
 */
package com.norvinor.website.cache;

import com.norvinor.website.util.network.http.BaseEntity;

public abstract class EntityCallback<T extends BaseEntity> {
    public abstract void onEntity(T entity);


    public abstract void onResponse(int status,T entity, byte[] data);
}
