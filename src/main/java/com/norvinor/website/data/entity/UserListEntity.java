/*
 * Holds a list of users parsed from a JSON array, plus a flag that the caller sets to say whether
 * the whole list has been fetched. parseEntity builds one UserEntity per array element and appends
 * it to the list, and it never touches the flag.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts empty and only parseEntity appends to it, so parsing twice keeps both batches;
     * setApps replaces the list reference outright.
     */
    private List<UserEntity> mApps = new ArrayList<>();
    private boolean hasGetAll = false;

    public List<UserEntity> getUsers() {
        return mApps;
    }

    public boolean isHasGetAll() {
        return hasGetAll;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            UserEntity userEntity = new UserEntity();
            userEntity.parseEntity(jsonArray.getString(i));
            mApps.add(userEntity);
        }
    }

    public void setApps(List<UserEntity> mApps) {
        this.mApps = mApps;
    }

    public void setHasGetAll(boolean hasGetAll) {
        this.hasGetAll = hasGetAll;
    }
}
