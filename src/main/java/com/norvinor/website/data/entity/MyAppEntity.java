/*
 * Holds one app or game listing received through fastjson, with one JSON key per field given by
 * its @JSONField name, plus a few unannotated fields that are set only from code. Most members
 * return the stored value unchanged. The exceptions parse the two download-source strings,
 * mNetDisk and mFileLink, which share one format: entries split by '|', each written as name#url.
 * getFileLinkNameList lists every source name with the net-disk entries first, so a position in it
 * can be resolved through getNetDiskUrl or getFileLink. getSize substitutes 1024 for a
 * non-positive size.
 */
package com.norvinor.website.data.entity;

import android.graphics.drawable.Drawable;

import com.norvinor.website.util.StringUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Random;

public class MyAppEntity {
    @JSONField(name = "AppId")
    private long mAppId;
    @JSONField(name = "ViewId")
    private long mViewId;
    @JSONField(name = "Icon")
    private String mIcon = "";
    @JSONField(name = "Title")
    private String mTitle = "";//游戏标题
    @JSONField(name = "Tag")
    private String mTag = "";//游戏标签
    @JSONField(name = "Language")
    private String mLanguage = "";//语言
    @JSONField(name = "Type")
    private int mType;
    /**
     * Parsed like mNetDisk as '|'-separated name#url entries by getLocalFileLinkNameList,
     * getFileLink(int) and getFileLinkRandom.
     */
    @JSONField(name = "FileLink")
    private String mFileLink = "";//本站文件下载地址
    @JSONField(name = "PackageName")
    private String mPackageName = "";//包名
    @JSONField(name = "FileName")
    private String mFileName = "";//文件名
    @JSONField(name = "NetDisk")
    private String mNetDisk = "";//网盘下载地址，格式：名称#地址，多个以|分隔
    @JSONField(name = "VersionCode")
    private int mVersionCode;
    /**
     * Read through getSize, which replaces a value of zero or less with 1024.
     */
    @JSONField(name = "FileSize")
    private long mSize;
    @JSONField(name = "Title_E")
    private String mTitleE = "";//游戏名英文
    @JSONField(name = "CategoryId")
    private long CategoryId;
    @JSONField(name = "CategoryName")
    private String CategoryName;
    @JSONField(name = "CategoryName")
    private String mCategoryName = "";
    @JSONField(name = "Author")
    private String mAunthor = "";//作者
    @JSONField(name = "VersionName")
    private String mVersion = "";//版本
    @JSONField(name = "Screenshot")
    private String mScreenshot = "";//截图
    @JSONField(name = "Video")
    private String Video;//视频
    @JSONField(name = "AppScore")
    private int AppScore;   //评分
    @JSONField(name = "CommentCount")
    private int mCommentCount;   //评论数
    @JSONField(name = "JumpType")
    private int mJumpType;   //App跳转页
    @JSONField(name = "Tip")
    private String mTip = "";//游戏备注
    @JSONField(name = "SdkVersion")
    private int mSdkVersion;
    private String mThumbnail = "";
    @JSONField(name = "MD5")
    private String MD5;//MD5值
    @JSONField(name = "Explain")
    private String mExplain = "";//一句话图文简介
    @JSONField(name = "OpenServer")
    private String mOpenServerInfo = "";//开服信息
    @JSONField(name = "DataPackageInfo")
    private String mDataPackageInfo = "";//数据包信息
    @JSONField(name = "FileInfo")
    private String mFileInfo = "";//文件信息
    @JSONField(name = "Content")
    private String mContent = "";//内容
    @JSONField(name = "UpdateInfo")
    private String mUpdateInfo = "";//版本信息，更新内容
    @JSONField(name = "DownCount")
    private int mDownSum;   //下载数
    @JSONField(name = "GiftCount")
    private int mGiftCount;   //礼包总数
    @JSONField(name = "FollowCount")
    private int mFollowCount;   //关注数
    @JSONField(name = "OtherVersionCount")
    private int mOtherVersionSum;   //其它版本总数
    @JSONField(name = "PostDate")
    private String mDate = "";//添加时间
    private Drawable mIconDrawable;
    private boolean mExpand;
    private boolean mChecked;
    @JSONField(name = "ServerNo")
    private String mServerNo;   //序号
    @JSONField(name = "UnzipSize")
    private long mUnzipSize;   //游戏需要的空间数
    @JSONField(name = "VipPrice")
    private String mVipPrice;//游戏vip原价
    @JSONField(name = "isFollow")
    private boolean isFollow;
    @JSONField(name = "ServerDate")
    private String mServerDate;//开服日期
    @JSONField(name = "ServerName")
    private String mServerName;//开服名称
    /**
     * Starts at -1 rather than 0 when no ClassId value is assigned.
     */
    @JSONField(name = "ClassId")
    private long mClassId = -1;//专题id
    @JSONField(name = "VersionName")
    private String mVersionName;//版本名称
    private String mOldVersion = "";//上一个版本
    @JSONField(name = "FanLiInfo")
    private String FanLiInfo;//返利信息
    @JSONField(name = "displayService")
    private boolean displayService = false; //是否显示开服服务
    @JSONField(name = "AppSynopsis")
    private String AppSynopsis = "";//游戏简介
    private String subjectSynopsis = ""; //专题简介
    @JSONField(name = "CommentStar")
    private String CommentStar;
    private CpInfoEntity cpInfoEntity;
    @JSONField(name = "Cover")
    private String Cover;

    /**
     * Returns the name part of each '|'-separated entry of mFileLink, or null when mFileLink is
     * empty. For "A#x|B#y" the result is ["A", "B"]. Trailing empty entries, such as the one after
     * "A#x|", are dropped by String.split.
     */
    private String[] getLocalFileLinkNameList() {
        // getFileLinkNameList checks for this null, not for an empty array, before sizing its
        // result.
        if (StringUtils.isEmpty(mFileLink)) {
            return null;
        }
        // split takes a regex, so '|' has to be escaped; an unescaped "|" would split between
        // every character.
        String[] fileLinks = mFileLink.split("\\|");
        String[] netDiskNameList = new String[fileLinks.length];
        for (int i = 0; i < fileLinks.length; i++) {
            String fileLink = fileLinks[i];
            // array[0] is the text before the first '#', or the whole entry when it has no '#'.
            String[] array = fileLink.split("#");
            netDiskNameList[i] = array[0];
        }
        return netDiskNameList;
    }

    private void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public long getAppId() {
        return mAppId;
    }

    public long getViewId() {
        return mViewId;
    }

    public int getAppScore() {
        return AppScore;
    }

    public String getAppSynopsis() {
        return AppSynopsis;
    }

    public String getAunthor() {
        return mAunthor;
    }

    public long getCategoryId() {
        return CategoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public long getClassId() {
        return mClassId;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public String getCommentStar() {
        return CommentStar;
    }

    public String getContent() {
        return mContent;
    }

    public String getCover() {
        return Cover;
    }

    public CpInfoEntity getCpInfoEntity() {
        return cpInfoEntity;
    }

    public String getDataPackageInfo() {
        return mDataPackageInfo;
    }

    public String getDate() {
        return mDate;
    }

    public int getDownSum() {
        return mDownSum;
    }

    public String getExplain() {
        return mExplain;
    }

    public String getFanLiInfo() {
        return FanLiInfo;
    }

    public String getFileInfo() {
        return mFileInfo;
    }

    public String getFileLink() {
        return mFileLink;
    }

    /**
     * Returns the url part of the index-th mFileLink entry, so index follows the order of
     * getLocalFileLinkNameList. An index past the last entry, or an entry with no '#', throws
     * ArrayIndexOutOfBoundsException; an empty mFileLink splits into one empty entry and also
     * throws.
     */
    public String getFileLink(int index) {
        return mFileLink.split("\\|")[index].split("#")[1];
    }

    /**
     * Builds the combined list of source names, net-disk names first and then mFileLink names.
     * With mNetDisk "P#u|Q#v" and mFileLink "L#w" it returns ["P", "Q", "L"]: positions 0 and 1
     * match getNetDiskUrl(0) and getNetDiskUrl(1), and position 2 matches getFileLink(2 -
     * getNetDiskSum()). When mNetDisk is empty the result is just the local list, which is null if
     * mFileLink is empty too.
     */
    public String[] getFileLinkNameList() {
        if (StringUtils.isEmpty(mNetDisk)) {
            return getLocalFileLinkNameList();
        }
        String[] netDiskNameList = null;
        String[] netDisks = mNetDisk.split("\\|");
        // The local list may be null, so the array is sized with or without its entries.
        String[] localFileLinkNameList = getLocalFileLinkNameList();
        if (localFileLinkNameList != null) {
            netDiskNameList = new String[netDisks.length + localFileLinkNameList.length];
        } else {
            netDiskNameList = new String[netDisks.length];
        }
        // start is still 0 during the first loop, so net-disk names fill from index 0; it moves
        // only before the copy.
        int start = 0;
        for (int i = 0; i < netDisks.length; i++) {
            netDiskNameList[i + start] = netDisks[i].split("#")[0];
        }
        if (localFileLinkNameList != null) {
            // Local names are copied directly after the last net-disk name.
            start += netDisks.length;
            System.arraycopy(localFileLinkNameList, 0, netDiskNameList, start, localFileLinkNameList.length);
        }
        return netDiskNameList;
    }

    /**
     * Picks one mFileLink entry at random with a fresh Random and returns its url part, or an
     * empty string when mFileLink is empty. As with getFileLink(int), a picked entry without '#'
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getFileLinkRandom() {
        if (StringUtils.isEmpty(mFileLink)) {
            return "";
        }
        String[] fileLinks = mFileLink.split("\\|");
        return fileLinks[new Random().nextInt(fileLinks.length)].split("#")[1];
    }

    public String getFileName() {
        return mFileName;
    }

    public int getFollowCount() {
        return mFollowCount;
    }

    public int getGiftCount() {
        return mGiftCount;
    }

    public String getIcon() {
        return mIcon;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getMD5() {
        return MD5;
    }

    public String getNetDisk() {
        return mNetDisk;
    }

    /**
     * Counts the '|'-separated entries in mNetDisk, or returns 0 when it is empty. String.split
     * drops trailing empty entries, so "A#x||" counts as 1 while "|A#x" counts as 2. This count is
     * the index where local entries start in getFileLinkNameList.
     */
    public int getNetDiskSum() {
        if (StringUtils.isEmpty(mNetDisk)) {
            return 0;
        }

        String[] tempArray = mNetDisk.split("\\|");
        return tempArray.length;
    }

    /**
     * Returns the url part of the index-th mNetDisk entry. The index must be below getNetDiskSum()
     * and the entry must contain '#', otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public String getNetDiskUrl(int index) {
        return mNetDisk.split("\\|")[index].split("#")[1];
    }

    public String getOldVersion() {
        return mOldVersion;
    }

    public String getOpenServerInfo() {
        return mOpenServerInfo;
    }

    public int getOtherVersionSum() {
        return mOtherVersionSum;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getScreenshot() {
        return mScreenshot;
    }

    public int getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * Never returns less than 1: stored sizes of 0 or -5 both come back as 1024, and only positive
     * sizes pass through unchanged.
     */
    public long getSize() {
        if (mSize <= 0) {
            return 1024;
        }
        return mSize;
    }

    public String getSubjectSynopsis() {
        return subjectSynopsis;
    }

    public String getTag() {
        return mTag;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleE() {
        return mTitleE;
    }

    public int getType() {
        return mType;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVideo() {
        return Video;
    }

    public int getmJumpType() {
        return mJumpType;
    }

    public String getmServerDate() {
        return mServerDate;
    }

    public String getmServerName() {
        return mServerName;
    }

    public String getmServerNo() {
        return mServerNo;
    }

    public String getmTip() {
        return mTip;
    }

    public long getmUnzipSize() {
        return mUnzipSize;
    }

    public String getmVersionName() {
        return mVersionName;
    }

    public String getmVipPrice() {
        return mVipPrice;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public boolean isDisplayService() {
        return displayService;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setAppId(long appId) {
        mAppId = appId;
    }

    public void setAppScore(int appScore) {
        AppScore = appScore;
    }

    public void setAppSynopsis(String appSynopsis) {
        AppSynopsis = appSynopsis;
    }

    public void setAunthor(String aunthor) {
        mAunthor = aunthor;
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setClassId(long classId) {
        mClassId = classId;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public void setCommentStar(String commentStar) {
        CommentStar = commentStar;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public void setCpInfoEntity(CpInfoEntity cpInfoEntity) {
        this.cpInfoEntity = cpInfoEntity;
    }

    public void setDataPackageInfo(String dataPackageInfo) {
        mDataPackageInfo = dataPackageInfo;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDisplayService(boolean displayService) {
        this.displayService = displayService;
    }

    public void setDownSum(int downSum) {
        mDownSum = downSum;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public void setExplain(String explain) {
        mExplain = explain;
    }

    public void setFanLiInfo(String fanLiInfo) {
        FanLiInfo = fanLiInfo;
    }

    public void setFileInfo(String fileInfo) {
        mFileInfo = fileInfo;
    }

    /**
     * Takes the '|'-separated name#url format that the link readers parse; an entry without '#'
     * makes getFileLink(int) and getFileLinkRandom throw when they reach it.
     */
    public void setFileLink(String fileLink) {
        mFileLink = fileLink;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public void setFollowCount(int followCount) {
        mFollowCount = followCount;
    }

    public void setGiftCount(int giftCount) {
        mGiftCount = giftCount;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public void setIconDrawable(Drawable icon) {
        mIconDrawable = icon;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    /**
     * Same format as setFileLink; changing it moves the index where local entries start in
     * getFileLinkNameList, since that offset is getNetDiskSum().
     */
    public void setNetDisk(String netDisk) {
        mNetDisk = netDisk;
    }

    public void setOldVersion(String oldVersion) {
        mOldVersion = oldVersion;
    }

    public void setOpenServerInfo(String openServerInfo) {
        mOpenServerInfo = openServerInfo;
    }

    public void setOtherVersionSum(int otherVersionSum) {
        mOtherVersionSum = otherVersionSum;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setScreenshot(String screenshot) {
        mScreenshot = screenshot;
    }

    public void setSdkVersion(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    /**
     * Stored as given; the fallback to 1024 applies only when the size is read through getSize.
     */
    public void setSize(long size) {
        mSize = size;
    }

    public void setSubjectSynopsis(String subjectSynopsis) {
        this.subjectSynopsis = subjectSynopsis;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTitleE(String titleE) {
        mTitleE = titleE;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVideo(String video) {
        Video = video;
    }

    public void setViewId(long viewId) {
        mViewId = viewId;
    }

    public void setmJumpType(int mJumpType) {
        this.mJumpType = mJumpType;
    }

    public void setmServerDate(String mServerDate) {
        this.mServerDate = mServerDate;
    }

    public void setmServerName(String mServerName) {
        this.mServerName = mServerName;
    }

    public void setmServerNo(String mServerNo) {
        this.mServerNo = mServerNo;
    }

    public void setmTip(String mTip) {
        this.mTip = mTip;
    }

    public void setmUnzipSize(long mUnzipSize) {
        this.mUnzipSize = mUnzipSize;
    }

    public void setmVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    public void setmVipPrice(String mVipPrice) {
        this.mVipPrice = mVipPrice;
    }
}
