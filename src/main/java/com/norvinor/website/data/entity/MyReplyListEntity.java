/*
 * Turns a JSON array of reply records into a list of MyReplyEntity objects, each parsed from its
 * own element string, and carries a separate flag that callers set to mark the list as fully
 * loaded.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyReplyListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean mHasGetAll;// 是否获取完成
    private final List<MyReplyEntity> mMyReply = new ArrayList<>();

    public List<MyReplyEntity> getmMyReplys() {
        return mMyReply;
    }

    public boolean isHasGetAll() {
        return mHasGetAll;
    }

    /**
     * Appends rather than replaces, so calling it twice on one instance keeps the earlier entries;
     * an empty array adds nothing.
     */
    @Override
    public void parseEntity(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            MyReplyEntity myReply = new MyReplyEntity();
            myReply.parseEntity(jsonArray.getString(i));
            mMyReply.add(myReply);
        }
    }

    public void setmHasGetAll(boolean mHasGetAll) {
        this.mHasGetAll = mHasGetAll;
    }

}
