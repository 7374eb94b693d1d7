/*
 * Holds one app or game listing from the server, filled either by fastjson through the
 * @JSONField-mapped setters or by parseEntity, which walks an org.json object key by key. Most
 * fields keep their previous value when their key is missing or null, but a few opt reads reset
 * theirs to "" or 0. Display helpers work from the stored strings: getShowTitle and
 * getShowSubtitle strip the version text, and the NetDisk/FileLink helpers split "|"-separated
 * entries of the form name#url. parseEntity also builds child AppEntity objects from an OldVersion
 * array, and the two-argument overload fills the CP lists or a CpInfoEntity, chosen by a negative
 * type code, before passing the same input to the base class. UI-only state sits beside the parsed
 * data: the checked and expanded flags and a loaded icon Drawable.
 */
package com.norvinor.website.data.entity;

import android.graphics.drawable.Drawable;

import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class AppEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CHANA = 1;

    public static final int FANWEN = 2;

    public static final int ENGLISH = 3;

    public static final int JAPAN = 4;

    public static final int HANWEN = 5;

    public static final int OTHER = 6;

    /**
     * Set from the AppId key, either through setAppId or directly in parseEntity. Child entries
     * built from OldVersion, -11 and -12 copy this value before parsing their own JSON.
     */
    private long mAppId;

    /**
     * Filled by parseEntity from the AdId key. setAdId carries no JSON mapping.
     */
    private long mAdId;

    @Override
    @JSONField(name = "AppId")
    public void setAppId(long appId) {
        this.mAppId = appId;
    }

    @Override
    public long getAppId() {
        return mAppId;
    }

    //类型
    @JSONField(name = "ClassType")
    public int mGameClassType;

    /**
     * When ClassType was never given (still 0) but an H5 GameId is positive, the H5 type code from
     * GameTypeEnum is reported. Example: ClassType absent and GameId 123 gives the H5 code.
     * ClassType 2 gives 2 whatever GameId holds.
     */
    public int getGameClassType() {
        if (mGameClassType == 0 && mH5GameId > 0) {
            return GameTypeEnum.GAME_TYPE_H5.getGameTypeCode();
        }
        return mGameClassType;
    }

    public void setGameClassType(int gameClassType) {
        mGameClassType = gameClassType;
    }

    //H5 gameId
    @JSONField(name = "GameId")
    public long mH5GameId;

    public long getH5GameId() {
        return mH5GameId;
    }

    public void setH5GameId(long gameId) {
        this.mH5GameId = gameId;
    }

    // logo
    private String mIcon = "";

    @JSONField(name = "Icon")
    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }

    // 应用名称
    private String mTitle = "";

    @JSONField(name = "Title")
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    // 版本号
    private String mSubtitle = "";

    @JSONField(name = "Version")
    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     * Removes the version text from the end of the title. Example: Version "v1.2" and Title
     * "Gamev1.2" give "Game". When the subtitle is empty, the title comes back unchanged, even if
     * it is null. When the title is null or empty, "" comes back.
     */
    public String getShowTitle() {
        String subtitle = getSubtitle();
        if (StringUtils.isEmpty(subtitle)) {
            return getTitle();
        }
        String title = getTitle();
        if (title == null || title.isEmpty()) {
            return "";
        }
        // The length check keeps a title that equals the subtitle exactly from being cut to "".
        // Title "v1.2" with Version "v1.2" returns "v1.2".
        if (title.endsWith(subtitle) && title.length() > subtitle.length()) {
            return title.substring(0, title.length() - subtitle.length());
        }
        return title;
    }

    /**
     * Cleans the raw Version text for display, one character per end at each step, in a fixed
     * order. Example: " (v2.0)-" is trimmed to "(v2.0)-", loses its trailing "-" to become
     * "(v2.0)", and loses the ASCII brackets to become "v2.0". Because the trailing separator goes
     * first, brackets followed by a separator are still found.
     */
    public String getShowSubtitle() {
        String subtitle = getSubtitle();
        if (StringUtils.isEmpty(subtitle)) {
            return "";
        }

        // Trimming runs only once, here. Spaces uncovered by the later steps stay: "( v2 )"
        // becomes " v2 ".
        subtitle = subtitle.trim();

        // delete right special character
        if (subtitle.endsWith("-")
                || subtitle.endsWith("/")
                || subtitle.endsWith(":")
                || subtitle.endsWith("：")) {
            subtitle = subtitle.substring(0, subtitle.length() - 1);
        }

        // delete brackets
        if (subtitle.startsWith("（") && subtitle.endsWith("）")) {
            subtitle = subtitle.substring(1, subtitle.length() - 1);
        }

        // delete english brackets
        if (subtitle.startsWith("(") && subtitle.endsWith(")")) {
            subtitle = subtitle.substring(1, subtitle.length() - 1);
        }

        // delete left special character
        if (subtitle.startsWith("-")
                || subtitle.startsWith("/")
                || subtitle.startsWith(":")
                || subtitle.startsWith("：")) {
            subtitle = subtitle.substring(1);
        }

        return subtitle;
    }

    /**
     * Mapped from the Tag key and overrides the base class accessor, so base-class code reads this
     * value.
     */
    private String mTag = "";

    @Override
    @JSONField(name = "Tag")
    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    // file size
    @JSONField(name = "FileSize")
    public long FileSize;

    public void setFileSize(long fileSize) {
        this.FileSize = fileSize;
    }

    /**
     * Clamps negative or zero sizes to 0, so -5 reads as 0 and callers never see a negative size.
     */
    public long getSize() {
        if (FileSize <= 0) {
            return 0;
        }
        return FileSize;
    }

    private String mLanguage = "";

    @JSONField(name = "Language")
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    private String mFileLink = "";

    @JSONField(name = "FileLink")
    public void setFileLink(String fileLink) {
        this.mFileLink = fileLink;
    }

    public String getFileLink() {
        return mFileLink;
    }

    private long mUnzipSize;

    @JSONField(name = "UnzipSize")
    public void setmUnzipSize(long unzipSize) {
        this.mUnzipSize = unzipSize;
    }

    public long getmUnzipSize() {
        return mUnzipSize;
    }

    private int mSdkVersion;

    @JSONField(name = "SdkVersion")
    public void setSdkVersion(int sdkVersion) {
        this.mSdkVersion = sdkVersion;
    }

    public int getSdkVersion() {
        return mSdkVersion;
    }

    private String mPackageName = "";

    @JSONField(name = "PackageName")
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The setter is private, so inside this class only parseEntity writes this field, from the
     * Thumbnail key.
     */
    private String mThumbnail = "";

    private void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    /**
     * Read by parseEntity from the CN key. setCN has no JSON mapping.
     */
    private int mCN = 0;

    public void setCN(int cn) {
        this.mCN = cn;
    }

    public int getCN() {
        return mCN;
    }

    private String mFileName = "";

    @JSONField(name = "FileName")
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    private String mNetDisk = "";

    @JSONField(name = "NetDisk")
    public void setNetDisk(String netDisk) {
        this.mNetDisk = netDisk;
    }

    public String getNetDisk() {
        return mNetDisk;
    }

    private int mMaxSdkVersion = 0;

    @JSONField(name = "MaxSdkVersion")
    public void setMaxSdkVersion(int maxSdkVersion) {
        this.mMaxSdkVersion = maxSdkVersion;
    }

    public int getMaxSdkVersion() {
        return mMaxSdkVersion;
    }

    private String mTitleE = "";

    @JSONField(name = "Title_E")
    public void setTitleE(String titleE) {
        this.mTitleE = titleE;
    }

    public String getTitleE() {
        return mTitleE;
    }

    /**
     * Mapped from CategoryName. parseEntity also writes the same key into mCategoryName, so the
     * two fields hold the same text after a parse.
     */
    private String mTypeName = "";

    @JSONField(name = "CategoryName")
    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    private String mAunthor = "";

    @JSONField(name = "Author")
    public void setAunthor(String aunthor) {
        this.mAunthor = aunthor;
    }

    public String getAunthor() {
        return mAunthor;
    }

    private String mCP = "";

    @JSONField(name = "CP")
    public void setCP(String cp) {
        this.mCP = cp;
    }

    public String getCP() {
        return mCP;
    }

    private long mCPId;

    @JSONField(name = "CPId")
    public void setCPId(long cpId) {
        mCPId = cpId;
    }

    public long getCPId() {
        return mCPId;
    }

    /**
     * Two setters map the key VersionName. setVersion writes only this field, while
     * setmVersionName writes both this field and mVersionName.
     */
    @JSONField(name = "VersionName")
    private String mVersion = "";

    @JSONField(name = "VersionName")
    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    private String mScreenshot = "";

    @JSONField(name = "Screenshot")
    public void setScreenshot(String screenshot) {
        this.mScreenshot = screenshot;
    }

    public String getScreenshot() {
        return mScreenshot;
    }

    private String Cover;

    @JSONField(name = "Cover")
    public void setCover(String cover) {
        Cover = cover;
    }

    public String getCover() {
        return Cover;
    }

    private String FanLiInfo;

    @JSONField(name = "FanLiInfo")
    public void setFanLiInfo(String fanLiInfo) {
        FanLiInfo = fanLiInfo;
    }

    public String getFanLiInfo() {
        return FanLiInfo;
    }

    /**
     * A public field with its own mapping, also set through the overridden setFollowCount, which
     * base-class code can use.
     */
    @JSONField(name = "FollowCount")
    public int mFollowCount;

    @Override
    @JSONField(name = "FollowCount")
    public void setFollowCount(int followCount) {
        this.mFollowCount = followCount;
    }

    @Override
    public int getFollowCount() {
        return mFollowCount;
    }

    private String mTip = "";

    @JSONField(name = "Tip")
    public void setmTip(String tip) {
        this.mTip = tip;
    }

    public String getmTip() {
        return mTip;
    }

    private String mExplain = "";

    @JSONField(name = "Explain")
    public void setExplain(String explain) {
        this.mExplain = explain;
    }

    public String getExplain() {
        return mExplain;
    }

    private String mTestReport = "";

    @JSONField(name = "TestReport")
    public void setTestReport(String testReport) {
        this.mTestReport = testReport;
    }

    public String getTestReport() {
        return mTestReport;
    }

    private String mOpenServerInfo = "";

    @JSONField(name = "OpenServer")
    public void setOpenServerInfo(String openServerInfo) {
        this.mOpenServerInfo = openServerInfo;
    }

    public String getOpenServerInfo() {
        return mOpenServerInfo;
    }

    /**
     * Filled only through parseEntity's NetizenComment key or the unmapped setter.
     */
    private String mNetizenComment = "";

    public void setmNetizenComment(String netizenComment) {
        this.mNetizenComment = netizenComment;
    }

    public String getmNetizenComment() {
        return mNetizenComment;
    }

    private String mFileInfo = "";

    @JSONField(name = "FileInfo")
    public void setFileInfo(String fileInfo) {
        this.mFileInfo = fileInfo;
    }

    public String getFileInfo() {
        return mFileInfo;
    }

    private String mContent = "";

    @JSONField(name = "Content")
    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    private String mUpdateInfo = "";

    @JSONField(name = "UpdateInfo")
    public void setUpdateInfo(String updateInfo) {
        this.mUpdateInfo = updateInfo;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    private int mCommentCount;

    @JSONField(name = "CommentCount")
    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    /**
     * Filled by parseEntity from ArticleCount. The setter has no JSON mapping.
     */
    private int mArticleCount;

    public void setmArticleCount(int articleCount) {
        this.mArticleCount = articleCount;
    }

    public int getmArticleCount() {
        return mArticleCount;
    }

    /**
     * parseEntity reads this with optInt, so a missing TopicCount resets it to 0 rather than
     * keeping an earlier value.
     */
    @JSONField(name = "TopicCount")
    private int mTopicCount;

    @JSONField(name = "TopicCount")
    public int getTopicCount() {
        return mTopicCount;
    }

    @JSONField(name = "TopicCount")
    public void setTopicCount(int topicCount) {
        this.mTopicCount = topicCount;
    }

    private int mOtherVersionCount;

    @JSONField(name = "OtherVersionCount")
    public void setOtherVersionCount(int otherVersionCount) {
        this.mOtherVersionCount = otherVersionCount;
    }

    public int getOtherVersionCount() {
        return mOtherVersionCount;
    }

    /**
     * Stores the raw PostDate string. getDate never returns it as stored; it passes it through
     * DateUtils.formatRelativeDate.
     */
    private String mDate = "";

    @JSONField(name = "PostDate")
    public void setDate(String date) {
        this.mDate = date;
    }

    public String getDate() {
        return DateUtils.formatRelativeDate(mDate);
    }

    //专题内容
    private String subjectSynopsis = "";

    public void setSubjectSynopsis(String s) {
        subjectSynopsis = s;
    }

    public String getSubjectSynopsis() {
        return subjectSynopsis;
    }

    /**
     * Starts at -1 and stays -1 unless a non-null ClassId arrives, so -1 can be told apart from a
     * real 0.
     */
    private long mClassId = -1;

    @JSONField(name = "ClassId")
    public void setClassId(long classId) {
        mClassId = classId;
    }

    public long getClassId() {
        return mClassId;
    }

    private int mType;

    @JSONField(name = "Type")
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Only settable directly. The entries parsed from the OldVersion key go into otherAppList, not
     * here.
     */
    private String mOldVersion = "";

    /**
     * parseEntity appends to this list and nothing in this class clears it. Parsing OldVersion
     * twice on one instance therefore adds the entries twice.
     */
    private final List<AppEntity> otherAppList = new ArrayList<>();

    public void setOldVersion(String oldVersion) {
        mOldVersion = oldVersion;
    }

    public String getOldVersion() {
        return mOldVersion;
    }

    /**
     * Returns the entity's own list, so changes a caller makes show up in this entity.
     */
    public List<AppEntity> getOtherApps() {
        return otherAppList;
    }

    // 广告id
    public void setAdId(long adId) {
        this.mAdId = adId;
    }

    public long getAdId() {
        return this.mAdId;
    }

    /**
     * mNetDisk holds entries like "A#u1|B#u2". Position 1 gives "u2". A position out of range, or
     * an entry with no '#', raises ArrayIndexOutOfBoundsException. Only the text between the first
     * and second '#' comes back.
     */
    public String getNetDiskUrl(int position) {

        return mNetDisk.split("\\|")[position].split("#")[1];
    }

    /**
     * Counts the '|'-separated entries, giving 0 for empty text. String.split drops trailing empty
     * parts, so "A#u1|" counts 1.
     */
    public int getNetDiskSum() {
        if (StringUtils.isEmpty(mNetDisk)) {
            return 0;
        }
        return mNetDisk.split("\\|").length;
    }

    /**
     * Same name#url layout and failure cases as getNetDiskUrl, but read from mFileLink.
     */
    public String getFileLink(int position) {
        return mFileLink.split("\\|")[position].split("#")[1];
    }

    /**
     * Picks one download link uniformly at random, creating a new Random on every call. Returns ""
     * when there are no links. Not saved with the entity: a list's plain FileLink has no "#".
     */
    @JSONField(serialize = false)
    public String getFileLinkRandom() {
        if (StringUtils.isEmpty(mFileLink)) {
            return "";
        }

        // With "a#u1|b#u2", nextInt(2) yields 0 or 1, which returns u1 or u2. An entry with no '#'
        // throws here.
        String[] links = mFileLink.split("\\|");
        Random random = new Random();
        return links[random.nextInt(links.length)].split("#")[1];
    }

    /**
     * Never parsed or mapped. A caller loads and stores the Drawable for display.
     */
    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.mIconDrawable = iconDrawable;
    }

    /**
     * A UI selection flag. No parse path touches it, and neither does the expanded flag.
     */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    private boolean mChecked;

    private Drawable mIconDrawable;

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        this.mExpand = expand;
    }

    /**
     * Returns null rather than an empty array when FileLink is empty, which is why
     * getFileLinkNameList checks for null. An entry with no '#' yields the whole entry as its
     * name.
     */
    private String[] getLocalFileLinkNameList() {
        if (StringUtils.isEmpty(mFileLink)) {
            return null;
        }

        String[] fileLinks = mFileLink.split("\\|");
        String[] fileLinksName = new String[fileLinks.length];
        for (int i = 0; i < fileLinks.length; i++) {
            fileLinksName[i] = fileLinks[i].split("#")[0];
        }
        return fileLinksName;
    }

    /**
     * The list order is NetDisk names, then FileLink names, then a fixed browser-download entry at
     * the end, so callers can map an index back to its source by these counts.
     */
    public List<String> getFileLinkNameList() {
        List<String> fileLinkNameList = new ArrayList<>();

        String[] fileLinksName = getLocalFileLinkNameList();

        String netDiskStr = mNetDisk;
        // Example: NetDisk "P#x" and FileLink "Q#y|R#z" give [P, Q, R, browser entry]. Index 0
        // maps to getNetDiskUrl(0), 1 and 2 map to getFileLink(index - 1), and 3 is the browser
        // entry.
        String[] netDiskInfo = StringUtils.isEmpty(netDiskStr) ? new String[0] : netDiskStr.split("\\|");
        for (String anInfo : netDiskInfo) {
            fileLinkNameList.add(anInfo.split("#")[0]);
        }
        // Needed because the helper returns null when FileLink is empty.
        if (fileLinksName != null) {
            fileLinkNameList.addAll(Arrays.asList(fileLinksName));
        }

        // Added unconditionally, so the list always has at least this one item. With both sources
        // empty, it is the only entry.
        fileLinkNameList.add("使用浏览器下载");

        return fileLinkNameList;
    }

    private boolean mExpand;

    /**
     * Stored as a fastjson JSONObject. parseEntity converts the org.json value by printing it and
     * parsing the text again.
     */
    private JSONObject Param;

    public void setParam(JSONObject param) {
        Param = param;
    }

    public JSONObject getParam() {
        return Param;
    }

    /**
     * Not filled by either parse path in this class. It is set only through setParamArray.
     */
    private JSONArray ParamArray;

    public void setParamArray(JSONArray paramArray) {
        ParamArray = paramArray;
    }

    public JSONArray getParamArray() {
        return ParamArray;
    }

    /**
     * Boxed, so setThreshold can store null even though the default is 0.0. parseEntity fills it
     * from the Threshold key with getDouble.
     */
    private Double Threshold = 0.0;

    public Double getThreshold() {
        return Threshold;
    }

    public void setThreshold(Double threshold) {
        this.Threshold = threshold;
    }

    private boolean isFollow;

    @JSONField(name = "isFollow")
    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public boolean isFollow() {
        return isFollow;
    }

    private String CommentStar;

    @JSONField(name = "CommentStar")
    public void setCommentStar(String commentStar) {
        CommentStar = commentStar;
    }

    public String getCommentStar() {
        return CommentStar;
    }

    private boolean displayService = false;

    @JSONField(name = "displayService")
    public void setDisplayService(boolean displayService) {
        this.displayService = displayService;
    }

    public boolean isDisplayService() {
        return displayService;
    }

    private String Video;

    @JSONField(name = "Video")
    public void setVideo(String video) {
        Video = video;
    }

    /**
     * A relative value gets the video host prefixed, and the result is stored back into the field.
     * Example: "v/1.mp4" becomes host + "v/1.mp4". Later calls skip the prefix because the value
     * now contains http: or https:, which holds as long as the host string itself contains one of
     * them. The check uses contains, not startsWith.
     */
    public String getVideo() {
        if (!StringUtils.isEmpty(Video) && !Video.contains("http:") && !Video.contains("https:")) {
            Video = AppPreferences.getVideoHost() + Video;
        }
        return Video;
    }

    /**
     * Not read from JSON. It is set only through setHistoryTime.
     */
    private long historyTime;

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    private String mVipPrice;

    @JSONField(name = "VipPrice")
    public void setmVipPrice(String vipPrice) {
        mVipPrice = vipPrice;
    }

    public String getmVipPrice() {
        return mVipPrice;
    }

    private int mGiftCount;

    @JSONField(name = "GiftCount")
    public void setGiftCount(int giftCount) {
        mGiftCount = giftCount;
    }

    public int getGiftCount() {
        return mGiftCount;
    }

    private int AppScore;

    @JSONField(name = "AppScore")
    public void setAppScore(int appScore) {
        AppScore = appScore;
    }

    public int getAppScore() {
        return AppScore;
    }

    /**
     * Mapped from the key Notice, not SystemNotice, both on the field and on its setter, and
     * parseEntity reads the same key.
     */
    @JSONField(name = "Notice")
    private String SystemNotice;

    @JSONField(name = "Notice")
    public void setSystemNotice(String systemNotice) {
        this.SystemNotice = systemNotice;
    }

    public String getSystemNotice() {
        return SystemNotice;
    }

    @JSONField(name = "MD5")
    private String MD5;

    @JSONField(name = "MD5")
    public void setMD5(String md5) {
        MD5 = md5;
    }

    public String getMD5() {
        return MD5;
    }

    private long mViewId;

    @JSONField(name = "ViewId")
    public void setViewId(long viewId) {
        mViewId = viewId;
    }

    public long getViewId() {
        return mViewId;
    }

    private String AppSynopsis = "";

    @JSONField(name = "AppSynopsis")
    public void setAppSynopsis(String appSynopsis) {
        AppSynopsis = appSynopsis;
    }

    public String getAppSynopsis() {
        return AppSynopsis;
    }

    private int mVersionCode;

    @JSONField(name = "VersionCode")
    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * Neither parse path in this class fills GameNum. Text and Key below are filled only by
     * parseEntity, since their setters have no mapping.
     */
    private int GameNum;

    public int getGameNum() {
        return GameNum;
    }

    public void setGameNum(int gameNum) {
        GameNum = gameNum;
    }

    private String Text;

    public void setText(String text) {
        Text = text;
    }

    public String getText() {
        return Text;
    }

    private String Key;

    public void setKey(String key) {
        Key = key;
    }

    public String getKey() {
        return Key;
    }

    /**
     * A public field, also read by parseEntity from the JumpType key.
     */
    public int JumpType;

    public void setJumpType(int jumpType) {
        JumpType = jumpType;
    }

    public int getJumpType() {
        return JumpType;
    }

    //region 服务器相关

    private String mServerNo;

    @JSONField(name = "ServerNo")
    public void setmServerNo(String serverNo) {
        mServerNo = serverNo;
    }

    public String getmServerNo() {
        return mServerNo;
    }

    private String mServerDate;

    @JSONField(name = "ServerDate")
    public void setmServerDate(String serverDate) {
        mServerDate = serverDate;
    }

    public String getmServerDate() {
        return mServerDate;
    }

    private String mServerName;

    @JSONField(name = "ServerName")
    public void setmServerName(String serverName) {
        mServerName = serverName;
    }

    public String getmServerName() {
        return mServerName;
    }
    //endregion

    private long CategoryId;

    public long getCategoryId() {
        return CategoryId;
    }

    @JSONField(name = "CategoryId")
    public void setCategoryId(long categoryId) {
        this.CategoryId = categoryId;
    }

    /**
     * Shares the CategoryName key with mTypeName, so both carry the same category text.
     */
    @JSONField(name = "CategoryName")
    public String mCategoryName;

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    /**
     * The field's annotation names mVersionName while both accessors name VersionName. parseEntity
     * reads VersionName into this field.
     */
    @JSONField(name = "mVersionName")
    private String mVersionName;

    @JSONField(name = "VersionName")
    public String getmVersionName() {
        return mVersionName;
    }

    /**
     * Writes mVersion as well, so that getVersion and getmVersionName agree after this setter
     * runs.
     */
    @JSONField(name = "VersionName")
    public void setmVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
        mVersion = mVersionName;
    }

    /**
     * Replaced by a new CpInfoEntity on every parseEntity call with type -13.
     */
    private CpInfoEntity cpInfoEntity;

    public void setCpInfoEntity(CpInfoEntity cpInfoEntity) {
        this.cpInfoEntity = cpInfoEntity;
    }

    public CpInfoEntity getCpInfoEntity() {
        return cpInfoEntity;
    }

    /**
     * The three lists are filled only by parseEntity(text, type): -11 into cpGameAppList, -12 into
     * goldOlAppList, -14 into cpInfoAppList. None is cleared there.
     */
    private final List<AppEntity> cpGameAppList = new ArrayList<>();

    private final List<AppEntity> goldOlAppList = new ArrayList<>();

    private final List<AppEntity> cpInfoAppList = new ArrayList<>();

    public List<AppEntity> getCpGameAppList() {
        return cpGameAppList;
    }

    public List<AppEntity> getGoldOlAppList() {
        return goldOlAppList;
    }

    public List<AppEntity> getCpInfoAppList() {
        return cpInfoAppList;
    }

    /**
     * Returns the same list object as getCpInfoAppList.
     */
    public List<AppEntity> getCpAppList() {
        return cpInfoAppList;
    }

    /**
     * The mapping sits on the field, not the setter. parseEntity reads UploadUser with optString,
     * so a missing key stores "".
     */
    @JSONField(name = "UploadUser")
    private String mUploadUser;

    public void setUploadUser(String uploadUser) {
        this.mUploadUser = uploadUser;
    }

    public String getUploadUser() {
        return mUploadUser;
    }


    @Override
    public void parseEntity(String text) throws JSONException {
        // text must be a JSON object, or a JSONException is thrown before anything changes. isNull
        // is true for missing keys too, so each guarded read below keeps the field's current value
        // when its key is absent. getLong, getInt and the others throw on a value of the wrong
        // type, and fields assigned before that point stay updated.
        org.json.JSONObject jsonObject = new org.json.JSONObject(text);
        if (!jsonObject.isNull("AppId")) {
            mAppId = jsonObject.getLong("AppId");
        }

        try {
            // optInt returns 0 for a missing or non-numeric key, the same value the catch falls
            // back to. GameId below works the same way with optLong.
            mGameClassType = jsonObject.optInt("ClassType");
        } catch (Exception e) {
            mGameClassType = 0;
        }

        // H5 gameId
        try {
            mH5GameId = jsonObject.optLong("GameId");
        } catch (Exception e) {
            mH5GameId = 0;
        }

        // 广告 id
        if (!jsonObject.isNull("AdId")) {
            mAdId = jsonObject.getLong("AdId");
        }

        if (!jsonObject.isNull("Icon")) {
            mIcon = jsonObject.getString("Icon");
        }

        if (!jsonObject.isNull("Title")) {
            mTitle = jsonObject.getString("Title");
        }

        // The Version key goes to mSubtitle, which the display helpers strip. VersionName feeds
        // mVersion. optString stores "" when Version is missing.
        mSubtitle = jsonObject.optString("Version");

        mUploadUser = jsonObject.optString("UploadUser");

        if (!jsonObject.isNull("Tag")) {
            mTag = jsonObject.getString("Tag");
        }

        if (!jsonObject.isNull("FileSize")) {
            FileSize = jsonObject.getLong("FileSize");
        }

        if (!jsonObject.isNull("Language")) {
            mLanguage = jsonObject.getString("Language");
        }

        if (!jsonObject.isNull("FileLink")) {
            mFileLink = jsonObject.getString("FileLink");
        }

        if (!jsonObject.isNull("UnzipSize")) {
            mUnzipSize = jsonObject.getLong("UnzipSize");
        }

        if (!jsonObject.isNull("SdkVersion")) {
            mSdkVersion = jsonObject.getInt("SdkVersion");
        }

        if (!jsonObject.isNull("MaxSdkVersion")) {
            mMaxSdkVersion = jsonObject.getInt("MaxSdkVersion");
        }

        if (!jsonObject.isNull("PackageName")) {
            mPackageName = jsonObject.getString("PackageName");
        }

        // Goes through the private setter. This is the only place in the class that writes the
        // thumbnail.
        if (!jsonObject.isNull("Thumbnail")) {
            this.setThumbnail(jsonObject.getString("Thumbnail"));
        }

        if (!jsonObject.isNull("Title_E")) {
            mTitleE = jsonObject.getString("Title_E");
        }

        if (!jsonObject.isNull("CategoryName")) {
            mTypeName = jsonObject.getString("CategoryName");
        }

        if (!jsonObject.isNull("Author")) {
            mAunthor = jsonObject.getString("Author");
        }

        if (!jsonObject.isNull("VersionName")) {
            mVersion = jsonObject.getString("VersionName");
        }

        if (!jsonObject.isNull("Screenshot")) {
            mScreenshot = jsonObject.getString("Screenshot");
        }

        if (!jsonObject.isNull("FollowCount")) {
            mFollowCount = jsonObject.getInt("FollowCount");
        }

        if (!jsonObject.isNull("OpenServer")) {
            mOpenServerInfo = jsonObject.getString("OpenServer");
        }

        if (!jsonObject.isNull("NetizenComment")) {
            mNetizenComment = jsonObject.getString("NetizenComment");
        }

        if (!jsonObject.isNull("Explain")) {
            mExplain = jsonObject.getString("Explain");
        }

        // Read with optString, so a missing TestReport overwrites any earlier text with "".
        mTestReport = jsonObject.optString("TestReport");

        if (!jsonObject.isNull("FileInfo")) {
            mFileInfo = jsonObject.getString("FileInfo");
        }

        if (!jsonObject.isNull("UpdateInfo")) {
            mUpdateInfo = jsonObject.getString("UpdateInfo");
        }

        if (!jsonObject.isNull("CommentCount")) {
            mCommentCount = jsonObject.getInt("CommentCount");
        }

        if (!jsonObject.isNull("ArticleCount")) {
            mArticleCount = jsonObject.getInt("ArticleCount");
        }

        mTopicCount = jsonObject.optInt("TopicCount");

        if (!jsonObject.isNull("OtherVersionCount")) {
            mOtherVersionCount = jsonObject.getInt("OtherVersionCount");
        }

        if (!jsonObject.isNull("Content")) {
            mContent = jsonObject.getString("Content");
        }

        if (!jsonObject.isNull("CP")) {
            mCP = jsonObject.getString("CP");
        }

        if (!jsonObject.isNull("CPId")) {
            mCPId = jsonObject.getLong("CPId");
        }

        if (!jsonObject.isNull("VersionCode")) {
            mVersionCode = jsonObject.getInt("VersionCode");
        }

        if (!jsonObject.isNull("ViewId")) {
            mViewId = jsonObject.getLong("ViewId");
        }

        if (!jsonObject.isNull("CategoryId")) {
            CategoryId = jsonObject.getLong("CategoryId");
        }

        if (!jsonObject.isNull("ClassId")) {
            mClassId = jsonObject.getLong("ClassId");
        }

        if (!jsonObject.isNull("Type")) {
            mType = jsonObject.getInt("Type");
        }

        if (!jsonObject.isNull("CN")) {
            mCN = jsonObject.getInt("CN");
        }

        if (!jsonObject.isNull("PostDate")) {
            mDate = jsonObject.getString("PostDate");
        }

        if (!jsonObject.isNull("FileName")) {
            mFileName = jsonObject.getString("FileName");
        }


        if (!jsonObject.isNull("NetDisk")) {
            mNetDisk = jsonObject.getString("NetDisk");
        }

        if (!jsonObject.isNull("GiftCount")) {
            mGiftCount = jsonObject.getInt("GiftCount");
        }

        if (!jsonObject.isNull("Tip")) {
            mTip = jsonObject.getString("Tip");
        }

        if (!jsonObject.isNull("VipPrice")) {
            mVipPrice = jsonObject.getString("VipPrice");
        }

        if (!jsonObject.isNull("ServerNo")) {
            mServerNo = jsonObject.getString("ServerNo");
        }

        if (!jsonObject.isNull("FanLiInfo")) {
            FanLiInfo = jsonObject.getString("FanLiInfo");
        }

        if (!jsonObject.isNull("Threshold")) {
            Threshold = jsonObject.getDouble("Threshold");
        }

        if (!jsonObject.isNull("displayService")) {
            displayService = jsonObject.getBoolean("displayService");
        }

        // After this block mVersion and mVersionName hold the same string. Without the key, both
        // keep their previous values.
        if (!jsonObject.isNull("VersionName")) {
            mVersionName = jsonObject.getString("VersionName");
            mVersion = mVersionName;
        }

        if (!jsonObject.isNull("AppScore")) {
            AppScore = jsonObject.getInt("AppScore");
        }

        if (!jsonObject.isNull("Video")) {
            Video = jsonObject.getString("Video");
        }

        if (!jsonObject.isNull("isFollow")) {
            isFollow = jsonObject.getBoolean("isFollow");
        }

        // Same key as mTypeName above, so both fields update together.
        if (!jsonObject.isNull("CategoryName")) {
            this.mCategoryName = jsonObject.getString("CategoryName");
        }

        if (!jsonObject.isNull("Cover")) {
            this.Cover = jsonObject.getString("Cover");
        }

        if (!jsonObject.isNull("AppSynopsis")) {
            AppSynopsis = jsonObject.getString("AppSynopsis");
        }

        if (!jsonObject.isNull("MD5")) {
            MD5 = jsonObject.getString("MD5");
        }

        if (!jsonObject.isNull("JumpType")) {
            JumpType = jsonObject.getInt("JumpType");
        }

        if (!jsonObject.isNull("CommentStar")) {
            CommentStar = jsonObject.getString("CommentStar");
        }

        if (!jsonObject.isNull("Key")) {
            Key = jsonObject.getString("Key");
        }

        if (!jsonObject.isNull("Text")) {
            Text = jsonObject.getString("Text");
        }

        if (!jsonObject.isNull("Param")) {
            // getJSONObject throws if Param is present but not an object. The value is printed to
            // text and reparsed so that it is stored as a fastjson JSONObject.
            Param = JSON.parseObject(jsonObject.getJSONObject("Param").toString());
        }

        if (!jsonObject.isNull("ServerDate")) {
            mServerDate = jsonObject.getString("ServerDate");
        }

        if (!jsonObject.isNull("ServerName")) {
            mServerName = jsonObject.getString("ServerName");
        }

        if (!jsonObject.isNull("Notice")) {
            SystemNotice = jsonObject.getString("Notice");
        }

        if (!jsonObject.isNull("OldVersion")) {
            // The OldVersion value is taken as text and parsed again as a JSON array. Each element
            // is itself parsed with parseEntity, so nested OldVersion arrays recurse into the
            // child's own otherAppList.
            org.json.JSONArray oldArray = new org.json.JSONArray(jsonObject.getString("OldVersion"));
            for (int i = 0; i < oldArray.length(); i++) {
                // Each child is seeded with the parent's id, class type, H5 id, icon and title
                // before its own JSON is applied. The child's parse replaces any of these its JSON
                // supplies.
                AppEntity entity = new AppEntity();
                entity.setAppId(this.mAppId);
                entity.setGameClassType(mGameClassType);
                entity.setH5GameId(mH5GameId);
                entity.setIcon(this.mIcon);
                entity.setTitle(this.mTitle);
                entity.parseEntity(oldArray.getString(i));
                // Entries whose package name equals "com.norvinor.market" are dropped. getPackageName
                // defaults to "", but a JSON PackageName that is explicitly null is skipped by
                // isNull, so equals is never called on null here.
                if (!entity.getPackageName().equals("com.norvinor.market")) {
                    otherAppList.add(entity);
                }
            }
        }

    }

    /**
     * The type code chooses which list or object receives the input. Each check is a separate if,
     * and the base class's parseEntity then receives the same text and type for every code,
     * including the ones handled here.
     */
    @Override
    public void parseEntity(String text, int type) throws JSONException {

        if (type == -11) {
            // For -11, text must be a JSON array of app objects. Each child is seeded from this
            // entity, parsed, and kept unless its package name equals "com.norvinor.market".
            org.json.JSONArray array = new org.json.JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                AppEntity entity = new AppEntity();
                entity.setAppId(this.mAppId);
                entity.setGameClassType(mGameClassType);
                entity.setH5GameId(mH5GameId);
                entity.setIcon(this.mIcon);
                entity.setTitle(this.mTitle);
                entity.parseEntity(array.getString(i));
                if (!entity.getPackageName().equals("com.norvinor.market")) {
                    cpGameAppList.add(entity);
                }
            }
        }

        if (type == -12) {
            // Same seeding and package filter as -11, but the entries go to goldOlAppList.
            org.json.JSONArray array = new org.json.JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                AppEntity entity = new AppEntity();
                entity.setAppId(this.mAppId);
                entity.setGameClassType(mGameClassType);
                entity.setH5GameId(mH5GameId);
                entity.setIcon(this.mIcon);
                entity.setTitle(this.mTitle);
                entity.parseEntity(array.getString(i));
                if (!entity.getPackageName().equals("com.norvinor.market")) {
                    goldOlAppList.add(entity);
                }
            }
        }

        if (type == -13) {
            // The new CpInfoEntity is stored before it parses. If its parse throws, this field
            // still points to the partly filled object.
            CpInfoEntity entity = new CpInfoEntity();
            this.cpInfoEntity = entity;
            entity.parseEntity(text, -13);
        }

        if (type == -14) {
            // Unlike -11 and -12, these children get no seeded values from this entity. They hold
            // only what their own JSON supplies, along with the field defaults.
            org.json.JSONArray array = new org.json.JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                AppEntity entity = new AppEntity();
                entity.parseEntity(array.getString(i));
                if (!entity.getPackageName().equals("com.norvinor.market")) {
                    cpInfoAppList.add(entity);
                }
            }
        }

        // Runs after the branches above, whatever the type. An exception from an earlier branch
        // skips it.
        super.parseEntity(text, type);
    }
}
