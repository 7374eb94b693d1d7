/*
 * Holds the fields of one JSON reply from the server, such as the result code, message, paging,
 * subject, user, reward and host values, and can be filled in two ways. Fastjson fills it by the
 * @JSONField key names, and parseResult fills it by hand through org.json. parseResult sets each
 * field only when its key is present and not null, and hands nested sections to the parseEntity
 * hooks with an int type code. In this class those hooks are empty, so nested data is dropped
 * unless an overriding class reads it. The getters and setters only read and write the fields, and
 * toString dumps most of them for logging.
 */
package com.norvinor.website.util.network.http;

import android.text.TextUtils;

import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Serializable {
    /**
     * The fixed UID keeps Java serialization from computing a new one when members are added or
     * removed, but changing a field's type can still break reading old streams.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Fastjson accepts either the "isDubug" or the "isDebug" key when reading, and writes
     * "isDubug"; parseResult checks both spellings by hand at its end.
     */
    @JSONField(alternateNames = {"isDubug", "isDebug"}, name = "isDubug")
    private boolean isDebug;
    @JSONField(name = "isForce")
    private boolean isForce;
    /**
     * 结果代码
     */
    @JSONField(name = "Code")
    private int mCode;
    /**
     * 消息内容
     */
    @JSONField(name = "Message")
    private String mMessage;

    /**
     * 当前页索引
     */
    @JSONField(name = "PageIndex")
    private int mPageIndex;

    /**
     * 每页数大小
     */
    @JSONField(name = "PageSize")
    private int mPageSize;

    /**
     * 分类id
     */
    @JSONField(name = "ClassId")
    private long mClassesId;

    /**
     * 主界面显示样式
     */
    @JSONField(name = "Style")
    private int Style;

    /**
     * Filled by fastjson from "Tag", or by parseResult when "Tag" is non-null.
     */
    @JSONField(name = "Tag")
    private String mTag;
    /**
     * 是否需要登录
     */
    @JSONField(name = "NeedId")
    private boolean mNeedId;
    /**
     * 标题
     */
    @JSONField(name = "Titles")
    private String mTitles;
    /**
     * 专题ID
     */
    @JSONField(name = "AppId")
    private long mAppId;
    /**
     * 专题名称
     */
    @JSONField(name = "Title")
    private String mSubjectTitle;
    /**
     * 专题管理图
     */
    @JSONField(name = "Cover")
    private String mSubjectCover;

    /**
     * 内容
     */
    @JSONField(name = "Content")
    private String mSubjectContent;
    /**
     * 发布时间
     */
    @JSONField(name = "PostDate")
    private String mSubjectPostdate;
    //访问数量
    @JSONField(name = "Hits")
    private int mSubjectHits;
    //专题作者
    @JSONField(name = "Author")
    private String mSubjectAuthor = "";

    /**
     * 更新状态
     */
    @JSONField(name = "Status")
    private String mSubjectStatus = "";

    /**
     * 简介
     */
    @JSONField(name = "Explain")
    private String mSubjectExplain = "";

    /**
     * 评论
     */
    @JSONField(name = "ReplyCount")
    private int mSubjectReplySum = 0;

    private List<AppSynopsisypeEntity> AppSynopsisype;
    /**
     * 用户Id
     */
    @JSONField(name = "UserId")
    private String mOUserId;
    /**
     * 用户昵称
     */
    @JSONField(name = "NickName")
    private String mNickName;
    /**
     * 用戶名
     */
    @JSONField(name = "UserName")
    private String mUserName;
    /**
     * 用户头像
     */
    @JSONField(name = "Avatar")
    private String mAvatar;
    /**
     * 金币
     */
    @JSONField(name = "Gold")
    private long mGold;
    /**
     * 用户组
     */
    @JSONField(name = "UserGroup")
    private String mUserGroup;
    /**
     * 用户等级
     */
    @JSONField(name = "Level")
    private int mLevel;
    /**
     * 荣誉名称
     */
    private String mHonorName;
    /**
     * 荣誉ID
     */
    private String mHonorId;
    /**
     * 城市
     */
    @JSONField(name = "City")
    private String mUserCity;
    /**
     * 生日
     */
    @JSONField(name = "Birthday")
    private String mUserBirthday;
    /**
     * 性别
     */
    @JSONField(name = "Gender")
    private String mGender;
    /**
     * 注册时间
     */
    @JSONField(name = "RegTime")
    private Date mRegTime;

    /**
     * This field and mRewardExp are strings even though the server may send numbers; parseResult
     * uses getString, so a numeric 5 is stored as the text "5".
     */
    @JSONField(name = "RewardGold")
    private String mRewardGold;
    @JSONField(name = "RewardExp")
    private String mRewardExp;

    /**
     * 每天获取时间限制
     */
    @JSONField(name = "MaxNum")
    private int mMaxNum;
    /**
     * 金币
     */
    @JSONField(name = "needGold")
    private int mNeedGold;
    /**
     * 剩余次数
     */
    @JSONField(name = "Surplus")
    private int Surplus;
    /**
     * 评论数
     */
    @JSONField(name = "RowCount")
    private int RowCount;
    /**
     * Fastjson has no key name for this field; parseResult reads it from "FineCount".
     */
    private int mFineCount;
    @JSONField(name = "GoodCount")
    private int GoodCount;
    @JSONField(name = "BadCount")
    private int BadCount;

    /**
     * Starts at 0; fastjson maps it from "needExp", but parseResult reads the capitalized
     * "NeedExp", so each path needs its own spelling.
     */
    @JSONField(name = "needExp")
    private int needExp = 0;

    @JSONField(name = "FollowCount")
    private int mFollowCount;
    @JSONField(name = "FansCount")
    private int mFansCount;

    /**
     * 是否已关注
     */
    @JSONField(name = "isFollow")
    private boolean mIsFollow = false;

    /**
     * These three hosts keep their previous value when a reply leaves them out or sends null,
     * because parseResult assigns them only on a non-null key.
     */
    @JSONField(name = "AppHost")
    private String AppHost;
    @JSONField(name = "ImageHost")
    private String ImageHost;
    @JSONField(name = "VideoHost")
    private String VideoHost;

    @JSONField(name = "UserInfoCount")
    private int userInfoCount;

    @JSONField(name = "RewardInfo")
    private int rewardInfo;

    private String CommentTag;
    private boolean isBindQQ;
    private boolean isBindWX;
    private String PhoneNumber;

    /**
     * This and WeixinParameter start as "" and parseResult never writes null into them, so they
     * stay non-null unless a setter passes null.
     */
    private String AlipayParameter = "";

    private String WeixinParameter = "";

    /**
     * blockImage and shadowImage start as null and Y as 0; they stay that way until a reply
     * carries those keys.
     */
    private String blockImage = null;
    private String shadowImage = null;
    private int Y = 0;

    public String getAlipayParameter() {
        return AlipayParameter;
    }

    public String getAppHost() {
        return AppHost;
    }

    public long getAppId() {
        return mAppId;
    }

    /**
     * Returns the stored list itself; it is null until parseResult or the setter fills it.
     */
    public List<AppSynopsisypeEntity> getAppSynopsisype() {
        return AppSynopsisype;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public int getBadCount() {
        return BadCount;
    }

    public String getBlockImage() {
        return blockImage;
    }

    public long getClassesId() {
        return mClassesId;
    }

    public int getCode() {
        return mCode;
    }

    public String getCommentTag() {
        return CommentTag;
    }

    public int getFansCount() {
        return mFansCount;
    }

    public int getFollowCount() {
        return mFollowCount;
    }

    public String getGender() {
        return mGender;
    }

    public long getGold() {
        return mGold;
    }

    public int getGoodCount() {
        return GoodCount;
    }

    /**
     * This getter and getHonorName return null before any parseResult call, and a non-null value
     * afterwards.
     */
    public String getHonorId() {
        return mHonorId;
    }

    public String getHonorName() {
        return mHonorName;
    }

    public String getImageHost() {
        return ImageHost;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * parseResult fills this from "maxSum", while fastjson uses "MaxNum".
     */
    public int getMaxNum() {
        return mMaxNum;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getNeedExp() {
        return needExp;
    }

    public int getNeedGold() {
        return mNeedGold;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    /**
     * Returns the stored Date itself, so changing it from outside also changes this entity.
     */
    public Date getRegTime() {
        return mRegTime;
    }

    public String getRewardExp() {
        return mRewardExp;
    }

    public String getRewardGold() {
        return mRewardGold;
    }

    public int getRewardInfo() {
        return rewardInfo;
    }

    public int getRowCount() {
        return RowCount;
    }

    public String getShadowImage() {
        return shadowImage;
    }

    public int getStyle() {
        return Style;
    }

    public String getSubjectAuthor() {
        return mSubjectAuthor;
    }

    public String getSubjectContent() {
        return mSubjectContent;
    }

    public String getSubjectCover() {
        return mSubjectCover;
    }

    public String getSubjectExplain() {
        return mSubjectExplain;
    }

    public int getSubjectHits() {
        return mSubjectHits;
    }

    public String getSubjectPostdate() {
        return mSubjectPostdate;
    }

    public int getSubjectReplySum() {
        return mSubjectReplySum;
    }

    public String getSubjectStatus() {
        return mSubjectStatus;
    }

    public String getSubjectTitle() {
        return mSubjectTitle;
    }

    public int getSurplus() {
        return Surplus;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitles() {
        return mTitles;
    }

    public String getUserBirthday() {
        return mUserBirthday;
    }

    public String getUserCity() {
        return mUserCity;
    }

    public String getUserGroup() {
        return mUserGroup;
    }

    public int getUserInfoCount() {
        return userInfoCount;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getVideoHost() {
        return VideoHost;
    }

    public String getWeixinParameter() {
        return WeixinParameter;
    }

    public int getY() {
        return Y;
    }

    public int getmFineCount() {
        return mFineCount;
    }

    /**
     * Putting the annotation on the accessor pair makes fastjson use "UserId" as the property name
     * on both read and write, the same as the field.
     */
    @JSONField(name = "UserId")
    public String getmOUserId() {
        return mOUserId;
    }

    public boolean isBindQQ() {
        return isBindQQ;
    }

    public boolean isBindWX() {
        return isBindWX;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isIsFollow() {
        return mIsFollow;
    }

    public boolean isNeedId() {
        return mNeedId;
    }

    /**
     * Does nothing here; parseResult calls it with a section's raw JSON text and a type code, so
     * only an override can read nested sections.
     */
    public void parseEntity(String result, int type) throws JSONException {
    }

    /**
     * Does nothing here; parseResult uses this form without a type code for "Data" and
     * "DianBoData".
     */
    public void parseEntity(String result) throws JSONException {
    }

    /**
     * Throws JSONException if result is not a JSON object, or if a typed getter meets a value it
     * can't convert, for example getInt on "abc". The fields set before that point keep their new
     * values, and the later steps are skipped.
     */
    public void parseResult(String result) throws JSONException {
        JSONObject data = new JSONObject(result);
        // These two are always reset, to "" when the key is absent or JSON null, unlike every
        // later field, which keeps its old value in that case.
        mHonorId = data.isNull("HonorId") ? "" : data.optString("HonorId");
        mHonorName = data.isNull("HonorName") ? "" : data.optString("HonorName");
        if (!data.isNull("AppHost"))
            AppHost = data.getString("AppHost");
        if (!data.isNull("ImageHost"))
            ImageHost = data.getString("ImageHost");
        if (!data.isNull("VideoHost"))
            VideoHost = data.getString("VideoHost");
        if (!data.isNull("CommentTag"))
            CommentTag = data.getString("CommentTag");
        // org.json's getInt also converts numeric strings, so both 200 and "200" give mCode = 200.
        if (!data.isNull("Code"))
            mCode = data.getInt("Code");
        if (!data.isNull("Tag"))
            mTag = data.getString("Tag");
        if (!data.isNull("NeedId"))
            mNeedId = data.getBoolean("NeedId");
        if (!data.isNull("Message"))
            mMessage = data.getString("Message");
        if (!data.isNull("PageIndex"))
            mPageIndex = data.getInt("PageIndex");
        if (!data.isNull("Style"))
            Style = data.getInt("Style");
        if (!data.isNull("PageSize"))
            mPageSize = data.getInt("PageSize");
        // optString accepts a number or a string and gives "" for a missing key. Only a value that
        // StringUtils.isEmpty does not reject is parsed. For example "12" becomes 12, while "abc"
        // throws NumberFormatException, which is caught and leaves mClassesId unchanged.
        String classId = data.optString("ClassId");
        if (!StringUtils.isEmpty(classId)) {
            try {
                mClassesId = Long.parseLong(classId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!data.isNull("Titles"))
            mTitles = data.getString("Titles");
        if (!data.isNull("AppId"))
            mAppId = data.getLong("AppId");
        if (!data.isNull("Title"))
            mSubjectTitle = data.getString("Title");
        if (!data.isNull("Cover"))
            mSubjectCover = data.getString("Cover");
        if (!data.isNull("Content"))
            mSubjectContent = data.getString("Content");
        if (!data.isNull("PostDate"))
            mSubjectPostdate = data.getString("PostDate");
        if (!data.isNull("Hits"))
            mSubjectHits = data.getInt("Hits");
        if (!data.isNull("Author"))
            mSubjectAuthor = data.getString("Author");
        if (!data.isNull("UserId")) {
            mOUserId = data.getString("UserId");
        }
        // The nested sections are handed to the hooks before the user fields below are read, so an
        // override can't rely on those fields being set from this reply yet.
        if (!data.isNull("Data"))
            parseEntity(data.getString("Data"));
        // Every '[' and ']' in the text is removed, not only the outer pair. For example [{"a":1}]
        // becomes {"a":1}, and any brackets inside nested arrays or strings are removed too.
        if (!data.isNull("CpInfo"))
            parseEntity(data.getString("CpInfo").replace("[", "").replace("]", ""), -13);
        // CpGame goes to the hook here with -14, and again further down with -11, so an override
        // sees the same text twice.
        if (!data.isNull("CpGame"))
            parseEntity(data.getString("CpGame"), -14);
        if (!data.isNull("DianBoData"))
            parseEntity(data.getString("DianBoData"));
        if (!data.isNull("AdData"))
            parseEntity(data.getString("AdData"), 0);
        if (!data.isNull("recommendGame"))
            parseEntity(data.getString("recommendGame"), 1);
        if (!data.isNull("newGame"))
            parseEntity(data.getString("newGame"), 2);
        if (!data.isNull("goldOlGame"))
            parseEntity(data.getString("goldOlGame"), 3);
        if (!data.isNull("bigGame"))
            parseEntity(data.getString("bigGame"), 4);
        if (!data.isNull("speedGame"))
            parseEntity(data.getString("speedGame"), 5);
        if (!data.isNull("UserInfo"))
            parseEntity(data.getString("UserInfo"), 6);
        // Comment, appInfo and articleInfo are passed on only when their text is non-empty, so a
        // "" value never reaches the hook.
        if (!data.isNull("Comment")) {
            String comment = data.getString("Comment");
            if (!TextUtils.isEmpty(comment)) {
                parseEntity(comment, 7);
            }
        }
        if (!data.isNull("appInfo")) {
            String app = data.getString("appInfo");
            if (!TextUtils.isEmpty(app)) {
                parseEntity(app, 8);
            }
        }
        if (!data.isNull("articleInfo")) {
            String app = data.getString("articleInfo");
            if (!TextUtils.isEmpty(app)) {
                parseEntity(app, 15);
            }
        }
        // ParseType supplies both the JSON key and the type code for these sections, so changing
        // one enum constant changes both.
        if (!data.isNull(ParseType.PARSE_DEMAND_GAME_INFO_TYPE.getKeyName()))
            parseEntity(data.getString(ParseType.PARSE_DEMAND_GAME_INFO_TYPE.getKeyName()), ParseType.PARSE_DEMAND_GAME_INFO_TYPE.getEntityType());
        if (!data.isNull(ParseType.PARSE_DEMAND_GAME_INFO_TYPE_1.getKeyName()))
            parseEntity(data.getString(ParseType.PARSE_DEMAND_GAME_INFO_TYPE_1.getKeyName()), ParseType.PARSE_DEMAND_GAME_INFO_TYPE_1.getEntityType());
        if (!data.isNull("Notice"))
            parseEntity(data.getString("Notice"), 10);
        // These three checks use has() and not isNull(), so an explicit JSON null is still handed
        // to the hook, as whatever text optString gives for it.
        if (data.has(ParseType.PARSE_TOPIC_INFO_TYPE.getKeyName()))
            parseEntity(data.optString(ParseType.PARSE_TOPIC_INFO_TYPE.getKeyName()), ParseType.PARSE_TOPIC_INFO_TYPE.getEntityType());
        if (data.has(ParseType.PARSE_TOPIC_INFO_TYPE_2.getKeyName()))
            parseEntity(data.optString(ParseType.PARSE_TOPIC_INFO_TYPE_2.getKeyName()), ParseType.PARSE_TOPIC_INFO_TYPE_2.getEntityType());
        if (data.has(ParseType.PARSE_EMU_GAME_INFO_TYPE.getKeyName()))
            parseEntity(data.optString(ParseType.PARSE_EMU_GAME_INFO_TYPE.getKeyName()), ParseType.PARSE_EMU_GAME_INFO_TYPE.getEntityType());

        if (!data.isNull("NickName"))
            mNickName = data.getString("NickName");
        if (!data.isNull("UserName"))
            mUserName = data.getString("UserName");
        if (!data.isNull("Avatar"))
            mAvatar = data.getString("Avatar");
        if (!data.isNull("Gold"))
            mGold = data.getLong("Gold");
        if (!data.isNull("UserGroup"))
            mUserGroup = data.getString("UserGroup");
        if (!data.isNull("Level"))
            mLevel = data.getInt("Level");
        if (!data.isNull("City"))
            mUserCity = data.getString("City");
        if (!data.isNull("Birthday"))
            mUserBirthday = data.getString("Birthday");
        if (!data.isNull("Gender")) {
            mGender = data.getString("Gender");
        }
        if (!data.isNull("Surplus"))
            Surplus = data.getInt("Surplus");
        if (!data.isNull("RewardGold"))
            mRewardGold = data.getString("RewardGold");
        if (!data.isNull("RewardExp"))
            mRewardExp = data.getString("RewardExp");
        // The manual path reads "maxSum", not the "MaxNum" key that fastjson maps onto mMaxNum.
        if (!data.isNull("maxSum"))
            mMaxNum = data.getInt("maxSum");
        if (!data.isNull("needGold"))
            mNeedGold = data.getInt("needGold");
        if (!data.isNull("UserInfoCount"))
            userInfoCount = data.getInt("UserInfoCount");
        if (!data.isNull("RewardInfo"))
            rewardInfo = data.getInt("RewardInfo");
        if (!data.isNull("RowCount"))
            RowCount = data.getInt("RowCount");
        if (!data.isNull("FineCount"))
            mFineCount = data.getInt("FineCount");
        if (!data.isNull("GoodCount"))
            GoodCount = data.getInt("GoodCount");
        if (!data.isNull("BadCount"))
            BadCount = data.getInt("BadCount");
        if (!data.isNull("Status"))
            mSubjectStatus = data.getString("Status");
        if (!data.isNull("Explain"))
            mSubjectExplain = data.getString("Explain");
        if (!data.isNull("ReplyCount"))
            mSubjectReplySum = data.getInt("ReplyCount");
        // Reads "NeedExp" with a capital N, while the fastjson mapping on needExp uses "needExp".
        if (!data.isNull("NeedExp"))
            needExp = data.getInt("NeedExp");
        if (!data.isNull("isBindQQ"))
            isBindQQ = data.getBoolean("isBindQQ");
        if (!data.isNull("isBindWX"))
            isBindWX = data.getBoolean("isBindWX");
        if (!data.isNull("PhoneNumber"))
            PhoneNumber = data.getString("PhoneNumber");
        if (!data.isNull("FollowCount"))
            mFollowCount = data.getInt("FollowCount");
        if (!data.isNull("FansCount"))
            mFansCount = data.getInt("FansCount");
        if (!data.isNull("AlipayParameter"))
            AlipayParameter = data.getString("AlipayParameter");
        if (!data.isNull("WeixinParameter"))
            WeixinParameter = data.getString("WeixinParameter");
        if (!data.isNull("blockImage"))
            blockImage = data.getString("blockImage");
        if (!data.isNull("shadowImage"))
            shadowImage = data.getString("shadowImage");
        if (!data.isNull("Y"))
            Y = data.getInt("Y");
        if (!data.isNull("isFollow"))
            mIsFollow = data.getBoolean("isFollow");
        // fastjson parses the array text into AppSynopsisypeEntity objects. A malformed array
        // throws fastjson's own unchecked JSONException, not the org.json one this method
        // declares.
        if (!data.isNull("AppSynopsisype"))
            AppSynopsisype = JSON.parseArray(data.getString("AppSynopsisype"), AppSynopsisypeEntity.class);
        // The text must start with the pattern year/month/day. SimpleDateFormat.parse reads from
        // the start and ignores trailing text, so a time after the date is dropped. If parsing
        // fails, the current time is stored in place of the date.
        if (!data.isNull("RegTime")) {
            String time = data.getString("RegTime");
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            try {
                mRegTime = dateFormat.parse(time);
            } catch (ParseException e) {
                mRegTime = new Date(System.currentTimeMillis());
                e.printStackTrace();
            }
        }
        // This is the second call for CpGame, now with type -11; the earlier call in this method
        // used -14.
        if (!data.isNull("CpGame")) {
            parseEntity(data.getString("CpGame"), -11);
        }
        // "GoldOlGame" with a capital G is a separate key from the "goldOlGame" handled above with
        // type 3, and it goes to the hook with -12.
        if (!data.isNull("GoldOlGame")) {
            parseEntity(data.getString("GoldOlGame"), -12);
        }
        // The whole raw reply goes to the hook last, with type -10, so an override can read any
        // top-level key after all of this class's fields are set.
        parseEntity(result, -10);
        // optBoolean gives false for a missing or non-boolean value, so the flag is true if either
        // spelling is true. Unlike the fields above, this flag and isForce are overwritten on
        // every call.
        isDebug = data.optBoolean("isDubug") || data.optBoolean("isDebug");
        isForce = data.optBoolean("isForce");
    }

    public void setAlipayParameter(String alipayParameter) {
        AlipayParameter = alipayParameter;
    }

    public void setAppHost(String appHost) {
        AppHost = appHost;
    }

    public void setAppId(long appId) {
        mAppId = appId;
    }

    public void setAppSynopsisype(List<AppSynopsisypeEntity> appSynopsisype) {
        AppSynopsisype = appSynopsisype;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setBadCount(int badCount) {
        BadCount = badCount;
    }

    public void setBindQQ(boolean bindQQ) {
        isBindQQ = bindQQ;
    }

    public void setBindWX(boolean bindWX) {
        isBindWX = bindWX;
    }

    public void setBlockImage(String blockImage) {
        this.blockImage = blockImage;
    }

    public void setClassesId(long classesId) {
        mClassesId = classesId;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setCommentTag(String commentTag) {
        CommentTag = commentTag;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setFansCount(int fansCount) {
        mFansCount = fansCount;
    }

    public void setFollowCount(int followCount) {
        mFollowCount = followCount;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setGold(long gold) {
        mGold = gold;
    }

    public void setGoodCount(int goodCount) {
        GoodCount = goodCount;
    }

    public void setHonorId(String honorId) {
        mHonorId = honorId;
    }

    public void setHonorName(String honorName) {
        mHonorName = honorName;
    }

    public void setImageHost(String imageHost) {
        ImageHost = imageHost;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setNeedExp(int needExp) {
        this.needExp = needExp;
    }

    public void setNeedGold(int needGold) {
        mNeedGold = needGold;
    }

    public void setNeedId(boolean needId) {
        mNeedId = needId;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setRewardExp(String rewardExp) {
        mRewardExp = rewardExp;
    }

    public void setRewardGold(String rewardGold) {
        mRewardGold = rewardGold;
    }

    public void setRewardInfo(int rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public void setRowCount(int rowCount) {
        RowCount = rowCount;
    }

    public void setShadowImage(String shadowImage) {
        this.shadowImage = shadowImage;
    }

    public void setStyle(int style) {
        Style = style;
    }

    public void setSubjectAuthor(String subjectAuthor) {
        mSubjectAuthor = subjectAuthor;
    }

    public void setSubjectExplain(String subjectExplain) {
        mSubjectExplain = subjectExplain;
    }

    public void setSubjectReplySum(int subjectReplySum) {
        mSubjectReplySum = subjectReplySum;
    }

    public void setSubjectStatus(String subjectStatus) {
        mSubjectStatus = subjectStatus;
    }

    public void setSurplus(int surplus) {
        Surplus = surplus;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTitles(String titles) {
        mTitles = titles;
    }

    public void setUserBirthday(String userBirthday) {
        mUserBirthday = userBirthday;
    }

    public void setUserCity(String userCity) {
        mUserCity = userCity;
    }

    public void setUserGroup(String userGroup) {
        mUserGroup = userGroup;
    }

    public void setUserInfoCount(int userInfoCount) {
        this.userInfoCount = userInfoCount;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setVideoHost(String videoHost) {
        VideoHost = videoHost;
    }

    public void setWeixinParameter(String weixinParameter) {
        WeixinParameter = weixinParameter;
    }

    public void setY(int y) {
        Y = y;
    }

    public void setmFineCount(int mFineCount) {
        this.mFineCount = mFineCount;
    }

    @JSONField(name = "UserId")
    public void setmOUserId(String mOUserId) {
        this.mOUserId = mOUserId;
    }

    /**
     * Writes mIsFollow; parseResult sets the same field from "isFollow".
     */
    public void setmsFollow(boolean mIsFollow) {
        this.mIsFollow = mIsFollow;
    }

    @Override
    public String toString() {
        // Lists every field except isDebug, isForce, mHonorName and mHonorId. The output includes
        // the phone number and the payment parameters as stored.
        return "BaseEntity{" +
                "mCode=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                ", mPageIndex=" + mPageIndex +
                ", mPageSize=" + mPageSize +
                ", mClassesId=" + mClassesId +
                ", Style=" + Style +
                ", mTag='" + mTag + '\'' +
                ", mNeedId=" + mNeedId +
                ", mTitles='" + mTitles + '\'' +
                ", mAppId=" + mAppId +
                ", mSubjectTitle='" + mSubjectTitle + '\'' +
                ", mSubjectCover='" + mSubjectCover + '\'' +
                ", mSubjectHits=" + mSubjectHits +
                ", mSubjectContent='" + mSubjectContent + '\'' +
                ", mSubjectPostdate='" + mSubjectPostdate + '\'' +
                ", mSubjectAuthor='" + mSubjectAuthor + '\'' +
                ", mSubjectStatus='" + mSubjectStatus + '\'' +
                ", mSubjectExplain='" + mSubjectExplain + '\'' +
                ", mSubjectReplySum=" + mSubjectReplySum +
                ", AppSynopsisype=" + AppSynopsisype +
                ", mOUserId='" + mOUserId + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mGold=" + mGold +
                ", mUserGroup='" + mUserGroup + '\'' +
                ", mLevel=" + mLevel +
                ", mUserCity='" + mUserCity + '\'' +
                ", mUserBirthday='" + mUserBirthday + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mRegTime=" + mRegTime +
                ", mRewardGold='" + mRewardGold + '\'' +
                ", mRewardExp='" + mRewardExp + '\'' +
                ", mMaxNum=" + mMaxNum +
                ", mNeedGold=" + mNeedGold +
                ", Surplus=" + Surplus +
                ", RowCount=" + RowCount +
                ", mFineCount=" + mFineCount +
                ", GoodCount=" + GoodCount +
                ", BadCount=" + BadCount +
                ", needExp=" + needExp +
                ", mFollowCount=" + mFollowCount +
                ", mFansCount=" + mFansCount +
                ", mIsFollow=" + mIsFollow +
                ", AppHost='" + AppHost + '\'' +
                ", ImageHost='" + ImageHost + '\'' +
                ", VideoHost='" + VideoHost + '\'' +
                ", CommentTag='" + CommentTag + '\'' +
                ", isBindQQ=" + isBindQQ +
                ", isBindWX=" + isBindWX +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                ", AlipayParameter='" + AlipayParameter + '\'' +
                ", WeixinParameter='" + WeixinParameter + '\'' +
                ", blockImage='" + blockImage + '\'' +
                ", shadowImage='" + shadowImage + '\'' +
                ", Y=" + Y +
                '}';
    }
}
