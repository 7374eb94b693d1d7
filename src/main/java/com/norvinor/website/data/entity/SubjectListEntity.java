/*
 * Parses a JSON array of subject objects into SubjectEntity instances, one per element in array
 * order; mHasGetAll is not set by parsing and is left to callers through setHasGetAll.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubjectListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 专题列表
     */
    private final List<SubjectEntity> mSubjects = new ArrayList<>();
    /**
     * 是否取完了的标识
     */
    private boolean mHasGetAll;

    public List<SubjectEntity> getSubjects() {
        return mSubjects;
    }

    public boolean isHasGetAll() {
        return mHasGetAll;
    }

    public void setHasGetAll(boolean hasGetAll) {
        mHasGetAll = hasGetAll;
    }

    @Override
    public void parseEntity(String content) throws JSONException {
        // Results are appended to mSubjects without clearing it, so parsing twice on the same
        // instance doubles the list; an empty array adds nothing.
        JSONArray jsonArray = new JSONArray(content);
        for (int i = 0; i < jsonArray.length(); i++) {
            SubjectEntity subjectEntity = new SubjectEntity();
            subjectEntity.parseEntity(jsonArray.getString(i));
            mSubjects.add(subjectEntity);
        }
    }
}
