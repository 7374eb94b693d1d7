/*
 * Holds one reply to a comment, filled from a JSON string by parseEntity and displayed through
 * getContentSpanned. parseEntity reads most keys only when they are present and non-null, so
 * absent keys keep earlier or default values, while the forum-topic and honor fields are always
 * overwritten. Content is kept as raw text and converted on demand into a cached Spanned;
 * parseEntity and setContent clear that cache so the next call rebuilds it from the new text.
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

public class MyReplyEntity extends BaseEntity implements Serializable {
    private long replyId;
    private long commentId;
    private long toUserId;
    private long AppId;
    private String commentContent;
    private String toNickname;
    private String Content;
    /**
     * transient, so Java serialization skips the cached Spanned; after deserialization it is null
     * and getContentSpanned rebuilds it.
     */
    private transient Spanned contentSpanned;
    private String Phone;
    private String PostDate;
    private String AppName;
    private String AppIcon;
    private String AppContent;
    /**
     * mTag, mStar and mRank start at "", 1 and "" and keep those values when parseEntity finds the
     * matching key missing or null.
     */
    private String mTag = "";
    private int mStar = 1;
    private String mRank = "";
    private String Avatar;
    private int Level = 0;
    private int mCommentTypeId;
    private int mArticleId;
    private String mArticleTitle;
    private String mArticleCover;
    // 论坛主题
    private int BbsTopicId;
    private String BbsTopicTitle;
    private String BbsSessionIcon;


    private String mHonorId;
    private String mHonorName;


    public String getAppContent() {
        return AppContent;
    }

    public String getAppIcon() {
        return AppIcon;
    }

    /**
     * Overrides the BaseEntity accessor and returns the AppId read by parseEntity.
     */
    @Override
    public long getAppId() {
        return AppId;
    }

    public String getAppName() {
        return AppName;
    }

    public String getBbsSessionIcon() {
        return BbsSessionIcon;
    }

    public int getBbsTopicId() {
        return BbsTopicId;
    }

    public String getBbsTopicTitle() {
        return BbsTopicTitle;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getCommentId() {
        return commentId;
    }

    /**
     * Builds the Spanned once and caches it. Empty or null Content gives an empty SpannableString;
     * otherwise UbbDocument turns Content into HTML, which HtmlCompat.fromHtml parses with flags
     * 0. The context is used only when the cache is empty, so later calls with another context
     * return the first result.
     */
    public Spanned getContentSpanned(Context context) {
        if (contentSpanned == null) {
            if (TextUtils.isEmpty(Content)) {
                contentSpanned = new SpannableString("");
            } else {
                contentSpanned = HtmlCompat.fromHtml(new UbbDocument(context, Content, true).getHtml(), 0);
            }
        }
        return contentSpanned;
    }

    /**
     * The honor fields come from HonorId and HonorName and are never null after parseEntity, which
     * stores an empty string for a missing key.
     */
    @Override
    public String getHonorId() {
        return mHonorId;
    }

    @Override
    public String getHonorName() {
        return mHonorName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getPostDate() {
        return PostDate;
    }

    public long getReplyId() {
        return replyId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getmArticleCover() {
        return mArticleCover;
    }

    public int getmArticleId() {
        return mArticleId;
    }

    public String getmArticleTitle() {
        return mArticleTitle;
    }

    public String getmAvatar() {
        return Avatar;
    }

    public int getmCommentTypeId() {
        return mCommentTypeId;
    }

    public int getmLevel() {
        return Level;
    }

    public String getmRank() {
        return mRank;
    }

    public int getmStar() {
        return mStar;
    }

    public String getmTag() {
        return mTag;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        // Throws JSONException if jsonString is not a JSON object. Each getLong or getInt below
        // also throws when its value is not numeric, and the fields read before that point stay
        // updated.
        JSONObject jsonObject = new JSONObject(jsonString);
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field at its previous value instead of clearing it.
        if (!jsonObject.isNull("ReplyId")) {
            replyId = jsonObject.getLong("ReplyId");
        }
        if (!jsonObject.isNull("CommentId")) {
            commentId = jsonObject.getLong("CommentId");
        }
        // Keys are matched exactly as written, including the lower-case toUserId and toNickName;
        // further down, UserGroup fills mRank.
        if (!jsonObject.isNull("toUserId")) {
            toUserId = jsonObject.getLong("toUserId");
        }
        if (!jsonObject.isNull("AppId")) {
            AppId = jsonObject.getLong("AppId");
        }
        if (!jsonObject.isNull("CommentContent")) {
            commentContent = jsonObject.getString("CommentContent");
        }
        if (!jsonObject.isNull("toNickName")) {
            toNickname = jsonObject.getString("toNickName");
        }
        if (!jsonObject.isNull("Content")) {
            Content = jsonObject.getString("Content");
        }
        // Cleared even when Content was absent, so the next getContentSpanned call converts
        // whatever Content now holds.
        contentSpanned = null;
        if (!jsonObject.isNull("Phone")) {
            Phone = jsonObject.getString("Phone");
        }
        if (!jsonObject.isNull("PostDate")) {
            PostDate = jsonObject.getString("PostDate");
        }
        if (!jsonObject.isNull("AppName")) {
            AppName = jsonObject.getString("AppName");
        }
        if (!jsonObject.isNull("AppIcon")) {
            AppIcon = jsonObject.getString("AppIcon");
        }
        if (!jsonObject.isNull("AppContent")) {
            AppContent = jsonObject.getString("AppContent");
        }
        if (!jsonObject.isNull("Tag")) {
            mTag = jsonObject.getString("Tag");
        }
        if (!jsonObject.isNull("Star")) {
            mStar = jsonObject.getInt("Star");
        }
        if (!jsonObject.isNull("UserGroup")) {
            mRank = jsonObject.getString("UserGroup");
        }
        if (!jsonObject.isNull("Avatar")) {
            Avatar = jsonObject.getString("Avatar");
        }
        if (!jsonObject.isNull("Level")) {
            Level = jsonObject.getInt("Level");
        }
        if (!jsonObject.isNull("CommentTypeId")) {
            mCommentTypeId = jsonObject.getInt("CommentTypeId");
        }
        if (!jsonObject.isNull("ArticleId")) {
            mArticleId = jsonObject.getInt("ArticleId");
        }
        if (!jsonObject.isNull("ArticleTitle")) {
            mArticleTitle = jsonObject.getString("ArticleTitle");
        }
        if (!jsonObject.isNull("ArticleCover")) {
            mArticleCover = jsonObject.getString("ArticleCover");
        }

        // Unlike the fields above, these are always assigned. optInt gives 0 for a missing or
        // non-numeric BbsTopicId, and a missing or null title, icon, HonorId or HonorName becomes
        // an empty string, replacing any earlier value.
        BbsTopicId = jsonObject.optInt("BbsTopicId");
        BbsTopicTitle = jsonObject.isNull("BbsTopicTitle") ? "" : jsonObject.optString("BbsTopicTitle");
        BbsSessionIcon = jsonObject.isNull("BbsSessionIcon") ? "" : jsonObject.optString("BbsSessionIcon");

        mHonorId = jsonObject.isNull("HonorId") ? "" : jsonObject.optString("HonorId");
        mHonorName = jsonObject.isNull("HonorName") ? "" : jsonObject.optString("HonorName");
    }

    public void setAppContent(String appContent) {
        AppContent = appContent;
    }

    public void setAppIcon(String appIcon) {
        AppIcon = appIcon;
    }

    @Override
    public void setAppId(long appId) {
        AppId = appId;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setBbsSessionIcon(String bbsSessionIcon) {
        BbsSessionIcon = bbsSessionIcon;
    }

    public void setBbsTopicId(int bbsTopicId) {
        BbsTopicId = bbsTopicId;
    }

    public void setBbsTopicTitle(String bbsTopicTitle) {
        BbsTopicTitle = bbsTopicTitle;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    /**
     * Clearing contentSpanned stops getContentSpanned from returning text built from the old
     * Content.
     */
    public void setContent(String content) {
        Content = content;
        contentSpanned = null;
    }

    @Override
    public void setHonorId(String honorId) {
        mHonorId = honorId;
    }

    @Override
    public void setHonorName(String honorName) {
        mHonorName = honorName;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPostDate(String postDate) {
        PostDate = postDate;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setmArticleCover(String articleCover) {
        mArticleCover = articleCover;
    }

    public void setmArticleId(int articleId) {
        mArticleId = articleId;
    }

    public void setmArticleTitle(String articleTitle) {
        mArticleTitle = articleTitle;
    }

    public void setmAvatar(String avatar) {
        Avatar = avatar;
    }

    public void setmCommentTypeId(int commentTypeId) {
        mCommentTypeId = commentTypeId;
    }

    public void setmLevel(int level) {
        Level = level;
    }

    public void setmRank(String rank) {
        mRank = rank;
    }

    /**
     * No range check is made here, and parseEntity likewise stores any integer Star.
     */
    public void setmStar(int star) {
        mStar = star;
    }

    public void setmTag(String tag) {
        mTag = tag;
    }
}
