/*
 * Holds one page of comments mapped by fastjson: the three rating counts arrive as strings under
 * "GoodCount", "BadCount" and "FineCount", a class id under "ClassId", and the comments under
 * "Data". The count getters turn those strings into non-negative ints. parseSuggestionStatus walks
 * the parsed list so each comment loads its local like and dislike flags. isLoadAllComment has no
 * JSON key and is set only by callers.
 */
package com.norvinor.website.data.entity;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

// 使用Fastjson解析数据
public class CommentListEntity extends BaseJsonEntity implements Serializable {

    // 好评数
    @JSONField(name = "GoodCount")
    private String positiveCount;

    // 差评数
    @JSONField(name = "BadCount")
    private String negativeCount;

    // 精评数
    @JSONField(name = "FineCount")
    private String precisionCount;

    // 一级栏目id
    @JSONField(name = "ClassId")
    private String columnId;

    // 当前评论列表是否请求全部数据
    private boolean isLoadAllComment;

    @JSONField(name = "Data")
    private List<CommentEntity> commentEntityList;

    public String getColumnId() {
        return columnId;
    }

    public List<CommentEntity> getCommentEntityList() {
        return commentEntityList;
    }

    public int getNegativeCount() {
        // Any failure gives 0, including a null or non-numeric string, and negatives are clamped:
        // "12" gives 12, "-3" gives 0, and "abc" or null gives 0 after the stack trace is printed.
        int result;
        try {
            int temp = Integer.valueOf(negativeCount);
            result = (temp < 0) ? 0 : temp;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Same parsing and clamping as getNegativeCount, applied to the "GoodCount" string.
     */
    public int getPositiveCount() {
        int result;
        try {
            int temp = Integer.valueOf(positiveCount);
            result = (temp < 0) ? 0 : temp;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Same parsing and clamping again, applied to the "FineCount" string.
     */
    public int getPrecisionCount() {
        int result;
        try {
            int temp = Integer.valueOf(precisionCount);
            result = (temp < 0) ? 0 : temp;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    public boolean isLoadAllComment() {
        return isLoadAllComment;
    }

    /**
     * Does nothing when "Data" was missing or empty; otherwise each comment queries local storage
     * with the given context, so run it off the UI thread if those lookups are slow.
     */
    public void parseSuggestionStatus(Context context) {
        if (commentEntityList != null && commentEntityList.size() > 0)
            for (CommentEntity entity : commentEntityList)
                entity.parseSuggestionStatus(context);
    }

    public void setColumnId(String pColumnId) {
        columnId = pColumnId;
    }

    public void setCommentEntityList(List<CommentEntity> commentEntityList) {
        this.commentEntityList = commentEntityList;
    }

    public void setLoadAllComment(boolean isLoadAllComment) {
        this.isLoadAllComment = isLoadAllComment;
    }

    /**
     * The setters store raw strings; they are only checked and converted when the int getters run.
     */
    public void setNegativeCount(String negativeCount) {
        this.negativeCount = negativeCount;
    }

    public void setPositiveCount(String positiveCount) {
        this.positiveCount = positiveCount;
    }

    public void setPrecisionCount(String precisionCount) {
        this.precisionCount = precisionCount;
    }

    /**
     * Prints the raw count strings rather than the clamped ints, so a value like "-3" shows as
     * stored.
     */
    @Override
    public String toString() {
        return "CommentListEntity{" +
                "positiveCount='" + positiveCount + '\'' +
                ", negativeCount='" + negativeCount + '\'' +
                ", precisionCount='" + precisionCount + '\'' +
                ", columnId='" + columnId + '\'' +
                ", commentEntityList=" + commentEntityList +
                ", isLoadAllComment=" + isLoadAllComment +
                '}';
    }
}
