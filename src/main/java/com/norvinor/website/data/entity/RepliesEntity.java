/*
 * Gathers a reply thread: a list of replies parsed from a JSON array, plus the item being
 * discussed, which may be a comment, app, emulator game, article or topic. parseEntity(String)
 * fills the replies, while parseEntity(String, int) fills one subject field chosen by the parse
 * type code, so callers run each with its matching payload. A hasGetAll flag, set by callers,
 * marks that no more pages remain.
 */
package com.norvinor.website.data.entity;

import android.text.TextUtils;

import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.network.http.ParseType;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RepliesEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean hasGetAll;// 是否获取完成
    /**
     * Starts as an empty CommentEntity, so getCommentEntity is non-null unless setCommentEntity
     * passes null.
     */
    private CommentEntity mCommentEntity = new CommentEntity();
    private AppEntity mAppEntity;
    private ArticleEntity mArticleEntity;
    private TopicDetailEntity mTopicEntity;
    private EmuGameEntity mEmuGameEntity;// 模拟器游戏信息
    private List<ReplyEntity> mReplies = new ArrayList<ReplyEntity>();

    public AppEntity getAppEntity() {
        return mAppEntity;
    }

    public ArticleEntity getArticleEntity() {
        return mArticleEntity;
    }

    public CommentEntity getCommentEntity() {
        return mCommentEntity;
    }

    public EmuGameEntity getEmuGameEntity() {
        return mEmuGameEntity;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<ReplyEntity> getReplies() {
        return mReplies;
    }

    public TopicDetailEntity getTopicEntity() {
        return mTopicEntity;
    }

    public boolean isHasGetAll() {
        return hasGetAll;
    }

    /**
     * Elements for which JsonUtil returns null are skipped, so if one of three elements yields
     * null, two replies are added; results are appended to the existing list rather than replacing
     * it.
     */
    @Override
    public void parseEntity(String json) throws JSONException {
        // 回复内容
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            ReplyEntity replyEntity = JsonUtil.parseObject(jsonArray.getString(i), ReplyEntity.class);
            if (replyEntity != null) {
                mReplies.add(replyEntity);
            }
        }
    }

    public void setAppEntity(AppEntity appEntity) {
        this.mAppEntity = appEntity;
    }

    public void setArticleEntity(ArticleEntity articleEntity) {
        this.mArticleEntity = articleEntity;
    }

    public void setCommentEntity(CommentEntity commentEntity) {
        this.mCommentEntity = commentEntity;
    }

    public void setEmuGameEntity(EmuGameEntity emuGameEntity) {
        this.mEmuGameEntity = emuGameEntity;
    }

    public void setHasGetAll(boolean hasGetAll) {
        this.hasGetAll = hasGetAll;
    }

    public void setReplies(List<ReplyEntity> replies) {
        this.mReplies = replies;
    }

    public void setTopicEntity(TopicDetailEntity topicEntity) {
        this.mTopicEntity = topicEntity;
    }

    @Override
    public String toString() {
        return "RepliesEntity{" +
                "hasGetAll=" + hasGetAll +
                ", mCommentEntity=" + mCommentEntity +
                ", mAppEntity=" + mAppEntity +
                ", mArticleEntity=" + mArticleEntity +
                ", mTopicEntity=" + mTopicEntity +
                ", mReplies=" + mReplies +
                '}';
    }

    /**
     * Empty or null json leaves every field untouched. The type code is compared against each
     * ParseType in turn with separate ifs, and each matching branch overwrites only its own field;
     * a code matching none of them changes nothing.
     */
    @Override
    public void parseEntity(String json, int parseType) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (parseType == ParseType.PARSE_COMMENT_INFO_TYPE.getEntityType()) {
            // 评论信息
            CommentEntity commentEntity = JsonUtil.parseObject(json, CommentEntity.class);
            // Keeps the existing comment when parsing yields null, unlike the other branches,
            // which assign their result directly.
            if (commentEntity != null) {
                mCommentEntity = commentEntity;
            }
        }
        if (parseType == ParseType.PARSE_GAME_INFO_TYPE.getEntityType()) {
            // 游戏评论
            AppEntity appEntity = new AppEntity();
            appEntity.parseEntity(json);
            mAppEntity = appEntity;
        }
        if (parseType == ParseType.PARSE_EMU_GAME_INFO_TYPE.getEntityType()) {
            // 模拟器游戏评论
            mEmuGameEntity = JSON.parseObject(json, EmuGameEntity.class);
        }
        if (parseType == ParseType.PARSE_ARTICLE_INFO_TYPE.getEntityType()) {
            // 游戏攻略评论
            mArticleEntity = JSON.parseObject(json, ArticleEntity.class);
        }
        if (parseType == ParseType.PARSE_TOPIC_INFO_TYPE_2.getEntityType()) {
            mTopicEntity = JsonUtil.parseObject(json, TopicDetailEntity.class);
        }
    }

}
