/*
 * Holds the profile of one user, which parseEntity reads from a JSON object string key by key.
 * Each present, non-null value is copied into its field and other fields keep their current
 * values, so a partial response updates only what it contains. The registration time is parsed
 * from text into a Date, and the moderator list is built from a nested "BBsAdmin" array through
 * JsonUtil. honorName is the only field the parser always assigns. toString prints every field
 * except lastLoginTime and the moderator list.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户类
 */
public class UserEntity extends BaseEntity implements Serializable {

    /**
     * 用户ID
     */
    private String mUserId;
    /**
     * 用户名
     */
    private String mUserName;
    /**
     * 手机号
     */
    private String mPhoneNumber;
    /**
     * 用户ID
     */
    private long noticeUserId;
    /**
     * 头像
     */
    private String mAvatar;
    /**
     * 昵称
     */
    private String mNickName;
    /**
     * 等级（默认为1）
     */
    private int mLevel = 1;
    /**
     * 性别
     */
    private String mGender;
    /**
     * userid
     */
    private long toUserId;
    /**
     * 金币数
     */
    private long mGold;
    /**
     * 经验值
     */
    private long mExp;
    /**
     * 升级所需经验数
     */
    private long mNeedExp;
    /**
     * 城市
     */
    private String mCity;
    /**
     * 是否绑定QQ
     */
    private boolean isBindQQ;
    /**
     * 是否绑定微信
     */
    private boolean isBindWX;
    /**
     * 生日
     */
    private String mBirthday;
    /**
     * 用户组
     */
    private String mUserGroup;
    /**
     * 注册时间
     */
    private Date mRegTime;
    /**
     * 关注数
     */
    private int mFollowCount;
    /**
     * 粉丝数
     */
    private int mFansCount;
    /**
     * 登陆密码
     */
    private String password;
    /**
     * 最后一次登陆时间
     */
    private String lastLoginTime;
    /**
     * 版主管理实体列表
     */
    private List<ModeratorEntity> mModeratorEntityList;

    private static final long serialVersionUID = 1L;
    /**
     * 荣誉名称
     */
    private String honorName;

    @Override
    public String getHonorName() {
        return honorName;
    }

    @Override
    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * toUserId is read from the lower-case "toUserId" key, unlike most keys here, which start
     * upper case.
     */
    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * getUserId/setUserId and getmUserId/setmUserId are two pairs of accessors over the same
     * mUserId field, so a write through either pair is seen by both.
     */
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * parseEntity never reads noticeUserId; it holds only what setNoticeUserId stores.
     */
    public long getNoticeUserId() {
        return noticeUserId;
    }

    public void setNoticeUserId(long noticeUserId) {
        this.noticeUserId = noticeUserId;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String nickName) {
        mNickName = nickName;
    }

    /**
     * Returns 1 until a "Level" key or setmLevel changes it, because the field starts at 1 rather
     * than 0.
     */
    public int getmLevel() {
        return mLevel;
    }

    public void setmLevel(int level) {
        mLevel = level;
    }

    public String getmGender() {
        return mGender;
    }

    public void setmGender(String gender) {
        mGender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getmGold() {
        return mGold;
    }

    public void setmGold(long gold) {
        mGold = gold;
    }

    public long getmExp() {
        return mExp;
    }

    public void setmExp(long exp) {
        mExp = exp;
    }

    public long getmNeedExp() {
        return mNeedExp;
    }

    public void setmNeedExp(long needExp) {
        mNeedExp = needExp;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String city) {
        mCity = city;
    }

    /**
     * The two binding flags override base class accessors and are filled from the lower-case keys
     * "isBindQQ" and "isBindWX".
     */
    @Override
    public boolean isBindQQ() {
        return isBindQQ;
    }

    @Override
    public void setBindQQ(boolean bindQQ) {
        isBindQQ = bindQQ;
    }

    @Override
    public boolean isBindWX() {
        return isBindWX;
    }

    @Override
    public void setBindWX(boolean bindWX) {
        isBindWX = bindWX;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    /**
     * Null until a parse finds a "BBsAdmin" array or a caller sets it; the getter returns the
     * stored list itself.
     */
    public List<ModeratorEntity> getModeratorEntityList() {
        return mModeratorEntityList;
    }

    public void setModeratorEntityList(List<ModeratorEntity> moderatorEntityList) {
        mModeratorEntityList = moderatorEntityList;
    }

    public void setmBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getmUserGroup() {
        return mUserGroup;
    }

    public void setmUserGroup(String userGroup) {
        mUserGroup = userGroup;
    }

    /**
     * Holds a Date built by parseEntity from the "RegTime" text, or the time of parsing when that
     * text does not match; null if the key never arrived.
     */
    public Date getmRegTime() {
        return mRegTime;
    }

    public void setmRegTime(Date regTime) {
        mRegTime = regTime;
    }

    public int getmFollowCount() {
        return mFollowCount;
    }

    public void setmFollowCount(int followCount) {
        mFollowCount = followCount;
    }

    public int getmFansCount() {
        return mFansCount;
    }

    public void setmFansCount(int fansCount) {
        mFansCount = fansCount;
    }

    /**
     * Builds the string from the fields as they stand, printing null for unset strings and
     * mRegTime through Date.toString.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "mUserId='" + mUserId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", noticeUserId=" + noticeUserId +
                ", mAvatar='" + mAvatar + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mLevel=" + mLevel +
                ", mGender='" + mGender + '\'' +
                ", toUserId=" + toUserId +
                ", mGold=" + mGold +
                ", mExp=" + mExp +
                ", mNeedExp=" + mNeedExp +
                ", mCity='" + mCity + '\'' +
                ", isBindQQ=" + isBindQQ +
                ", isBindWX=" + isBindWX +
                ", mBirthday='" + mBirthday + '\'' +
                ", mUserGroup='" + mUserGroup + '\'' +
                ", mRegTime=" + mRegTime +
                ", mFollowCount=" + mFollowCount +
                ", mFansCount=" + mFansCount +
                ", password='" + password + '\'' +
                ", honorName='" + honorName + '\'' +
                '}';
    }

    /**
     * Keys are case-sensitive; a value of the wrong type, such as text under "Gold", throws
     * JSONException and leaves the later keys unread, while fields already assigned keep their new
     * values.
     */
    @Override
    public void parseEntity(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);

        if (!jsonObject.isNull("UserId")) {
            mUserId = jsonObject.getString("UserId");
        }
        if (!jsonObject.isNull("UserName")) {
            mUserName = jsonObject.getString("UserName");
        }
        if (!jsonObject.isNull("City")) {
            mCity = jsonObject.getString("City");
        }
        if (!jsonObject.isNull("PhoneNumber"))
            mPhoneNumber = jsonObject.getString("PhoneNumber");
        if (!jsonObject.isNull("Avatar")) {
            mAvatar = jsonObject.getString("Avatar");
        }
        if (!jsonObject.isNull("NickName")) {
            mNickName = jsonObject.getString("NickName");
        }
        // Gold, Exp and NeedExp are read as long, so values beyond the int range are kept whole.
        if (!jsonObject.isNull("Gold")) {
            mGold = jsonObject.getLong("Gold");
        }
        if (!jsonObject.isNull("Exp")) {
            mExp = jsonObject.getLong("Exp");
        }
        if (!jsonObject.isNull("NeedExp")) {
            mNeedExp = jsonObject.getLong("NeedExp");
        }
        if (!jsonObject.isNull("Level")) {
            mLevel = jsonObject.getInt("Level");
        }
        if (!jsonObject.isNull("Gender")) {
            mGender = jsonObject.getString("Gender");
        }
        if (!jsonObject.isNull("toUserId")) {
            toUserId = jsonObject.getLong("toUserId");
        }
        if (!jsonObject.isNull("Password")) {
            password = jsonObject.getString("Password");
        }
        if (!jsonObject.isNull("isBindQQ")) {
            isBindQQ = jsonObject.getBoolean("isBindQQ");
        }
        if (!jsonObject.isNull("isBindWX")) {
            isBindWX = jsonObject.getBoolean("isBindWX");
        }
        if (!jsonObject.isNull("Birthday")) {
            mBirthday = jsonObject.getString("Birthday");
        }
        // RegTime is parsed with the pattern yyyy/MM/dd in the default locale and time zone;
        // DateFormat.parse reads from the start of the text and may leave trailing characters
        // unread, so a value with a time after the date still parses to the start of that date.
        if (!jsonObject.isNull("RegTime")) {
            String regTime = jsonObject.getString("RegTime");
            /**
             * 日期格式
             */
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // A value that fails the pattern, such as one written with dashes, is replaced by the
            // current time instead of aborting the parse, and the error is only printed.
            try {
                mRegTime = format.parse(regTime);
            } catch (ParseException e) {
                mRegTime = new Date(System.currentTimeMillis());
                e.printStackTrace();
            }
        }
        if (!jsonObject.isNull("UserGroup")) {
            mUserGroup = jsonObject.getString("UserGroup");
        }
        if (!jsonObject.isNull("FansCount")) {
            mFansCount = jsonObject.getInt("FansCount");
        }
        if (!jsonObject.isNull("LastLoginTime")) {
            lastLoginTime = jsonObject.getString("LastLoginTime");
        }
        if (!jsonObject.isNull("FollowCount")) {
            mFollowCount = jsonObject.getInt("FollowCount");
        }
        // Unlike the other keys, HonorName is always assigned: absent or JSON null gives "",
        // otherwise optString converts the value to text.
        honorName = jsonObject.isNull("HonorName") ? "" : jsonObject.optString("HonorName");
        // optJSONArray returns null when BBsAdmin is absent or not an array, and then the existing
        // list is kept; otherwise the array is turned back into JSON text and handed with
        // ModeratorEntity.class to JsonUtil.parseList, whose result replaces the list.
        if (jsonObject.optJSONArray("BBsAdmin") != null) {
            mModeratorEntityList = JsonUtil.parseList(jsonObject.optJSONArray("BBsAdmin").toString(), ModeratorEntity.class);
        }

    }
}
