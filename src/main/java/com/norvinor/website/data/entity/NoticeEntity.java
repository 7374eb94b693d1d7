/*
 * Represents one notice parsed from a JSON object: ids, type, sender details, content and post
 * date. parseEntity fills only the keys that are present and not null, leaving earlier values in
 * place otherwise. The content is turned into a Spanned on demand by converting its markup to HTML
 * and then to styled text, and that result is cached until parseEntity or setmContent clears it.
 */
package com.norvinor.website.data.entity;

import android.content.Context;
import android.support.v4.text.HtmlCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.norvinor.website.util.network.http.BaseEntity;
import com.chinalwb.are.handler.UbbDocument;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的通知实体类
 *
 */
public class NoticeEntity extends BaseEntity implements Serializable {

    private int mNoticeId;// 通知id
    private int mNoticeType;// 通知类型
    private String mAvatar;// 消息发送用户头像
    private long mFromId;
    private String noticeUserId;
    private String mNickName;// 消息发送用户昵称

    private String mContent;// 通知内容
    /**
     * Transient, so a deserialised copy starts with no cached text and rebuilds it on the next
     * getContentSpanned call.
     */
    private transient Spanned contentSpanned;// 通知内容

    private String mPostDate;// 通知时间

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Builds the span only on the first call; later calls return the cached object even when a
     * different context is passed. Empty or null content gives an empty span without invoking the
     * converter.
     */
    public Spanned getContentSpanned(Context context) {
        if (contentSpanned == null) {
            if (TextUtils.isEmpty(mContent)) {
                contentSpanned = new SpannableString("");
            } else {
                contentSpanned = HtmlCompat.fromHtml(new UbbDocument(context, mContent, true).getHtml(), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
        return contentSpanned;
    }

    public long getFromId() {
        return mFromId;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    public int getNoticeId() {
        return mNoticeId;
    }

    public int getNoticeType() {
        return mNoticeType;
    }

    public String getNoticeUserId() {
        return noticeUserId;
    }

    public String getmPostDate() {
        return mPostDate;
    }

    /**
     * Each key is read only when present and non-null, so a missing NickName keeps whatever value
     * the object already held instead of resetting it; the UserId key lands in noticeUserId as a
     * string.
     */
    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("NoticeId")) {
            mNoticeId = jsonObject.getInt("NoticeId");
        }
        if (!jsonObject.isNull("NoticeType")) {
            mNoticeType = jsonObject.getInt("NoticeType");
        }
        if (!jsonObject.isNull("Avatar")) {
            mAvatar = jsonObject.getString("Avatar");
        }
        if (!jsonObject.isNull("FromId")) {
            mFromId = jsonObject.getLong("FromId");
        }
        if (!jsonObject.isNull("Content")) {
            mContent = jsonObject.getString("Content");
        }
        // Cleared unconditionally so the next getContentSpanned reflects the newly parsed content,
        // even when Content was absent.
        contentSpanned = null;
        if (!jsonObject.isNull("NickName")) {
            mNickName = jsonObject.getString("NickName");
        }
        if (!jsonObject.isNull("PostDate")) {
            mPostDate = jsonObject.getString("PostDate");
        }
        if (!jsonObject.isNull("UserId")) {
            noticeUserId = jsonObject.getString("UserId");
        }
    }

    @Override
    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public void setFromId(long fromId) {
        this.mFromId = fromId;
    }

    @Override
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setNoticeId(int noticeId) {
        this.mNoticeId = noticeId;
    }

    public void setNoticeType(int noticeType) {
        this.mNoticeType = noticeType;
    }

    public void setNoticeUserId(String noticeUserId) {
        this.noticeUserId = noticeUserId;
    }

    /**
     * Drops the cached span so the next getContentSpanned call converts the new text.
     */
    public void setmContent(String mContent) {
        this.mContent = mContent;
        contentSpanned = null;
    }

    public void setmPostDate(String mPostDate) {
        this.mPostDate = mPostDate;
    }
}
