/*
 * Holds a list of rank entries parsed from a JSON array, with each element parsed as its own
 * UserRankEntity, plus a caller-set flag for whether all entries have been fetched.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRankListEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Final, and parseEntity appends to it on every call, so repeated parsing accumulates entries;
     * a JSONException partway through leaves the earlier entries in place.
     */
    private final List<UserRankEntity> userRankEntities = new ArrayList<>();
    private boolean mHasGetAll;

    public List<UserRankEntity> getUserRankList() {
        return userRankEntities;
    }

    public boolean isHasGetAll() {
        return mHasGetAll;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            UserRankEntity userRankEntity = new UserRankEntity();
            userRankEntity.parseEntity(jsonArray.getString(i));
            this.userRankEntities.add(userRankEntity);
        }
    }

    public void setHasGetAll(boolean mHasGetAll) {
        this.mHasGetAll = mHasGetAll;
    }
}
