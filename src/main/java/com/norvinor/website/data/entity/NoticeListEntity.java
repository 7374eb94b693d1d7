/*
 * Parses a JSON array into NoticeEntity objects, one per element, and keeps a loaded-to-the-end
 * flag set by callers; both flag getters return the same field.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通知列表数据实体类
 *
 */
public class NoticeListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean mHasGetAll;// 是否获取完成
    private List<NoticeEntity> mNotice = new ArrayList<NoticeEntity>();

    public List<NoticeEntity> getNotices() {
        return mNotice;
    }

    public boolean isHasGetAll() {
        return mHasGetAll;
    }

    public boolean ismHasGetAll() {
        return mHasGetAll;
    }

    /**
     * Entries are appended to whatever list is current, including one handed in through setNotice,
     * so repeated calls accumulate.
     */
    @Override
    public void parseEntity(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            NoticeEntity notice = new NoticeEntity();
            notice.parseEntity(jsonArray.getString(i));
            mNotice.add(notice);
        }
    }

    /**
     * Replaces the list that later parseEntity calls append to.
     */
    public void setNotice(List<NoticeEntity> notice) {
        this.mNotice = notice;
    }

    public void setmHasGetAll(boolean mHasGetAll) {
        this.mHasGetAll = mHasGetAll;
    }

}
