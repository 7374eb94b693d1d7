/*
 * Holds the download, unzip and install progress of one app on top of the app data it inherits.
 * The APK and data byte counts are kept apart and summed by getDownloadSize, and unzip progress is
 * added up through addZipSize. compareTo sorts entries in three steps: first downloads that are in
 * the downloading state but have a speed of exactly zero, then entries not yet installed ahead of
 * installed ones, then entries by ascending status code.
 */
package com.norvinor.website.data.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class DownloadEntity extends AppEntity implements Serializable,Comparable<DownloadEntity> {

    private static final long serialVersionUID = 1L;
    /**
     * Values for mZipStatus, set through setZipStatus: 0 while unzipping and 1 once unzipping has
     * succeeded.
     */
    public static final int ZIP_STATUS_ZIPING = 0;
    public static final int ZIP_STATUS_SUCCESS = 1;
    /**
     * Values for mStatus. compareTo sorts by their numbers, so start-download (-1) comes before
     * downloading (0), which comes before pause (1), which comes before success (2).
     */
    public static final int STATUS_STARTDOWNLOAD=  -1;
    public static final int STATUS_DOWNLOADING=  0;//下载中
    public static final int STATUS_PAUSE=  1;
    public static final int STATUS_SUCCESS=  2;
    /**
     * Kept as text exactly as the caller passes it in; this class never parses or checks it.
     */
    private String threadDownloadSize;// 每个子线程下载的大小
    private int mStatus;
    private long mApkDownloadSize; // 下载大小
    private long mDataDownloadSize; // 下载数据大小
    private long mDownloadBeforeSize;
    /**
     * Stored and returned unchanged; nothing in this class reads it to work out any other value.
     */
    private long mZipBeforeSize;
    /**
     * Running unzip total: setZipSize replaces it and addZipSize adds to it, so set it back to 0
     * before a new unzip starts adding chunks.
     */
    private long mZipSize;
    private String mUnzipFileName;
    private int mZipStatus; //解压状态  0解压中  1解压成功
    private boolean mZipException = false; //解压异常或者其他
    private boolean mCancelZip = false; //取消解压
    private boolean mDownloading = false;
    private int mExceptionType;
    private float mCurrentSpeed;
    private long mTimestamp;
    private int mInstallStatus;
    private String mRomName;
    private boolean mInstalled;

    private String mCheat;

    public long getApkDownloadSize() {
        return mApkDownloadSize;
    }

    public String getCheat() {
        // A null cheat is returned as an empty string, so callers can use the result without a
        // null check.
        return mCheat==null?"":mCheat;
    }

    public long getDataDownloadSize() {
        return mDataDownloadSize;
    }

    public long getDownloadBeforeSize() {
        return mDownloadBeforeSize;
    }

    /**
     * Total bytes downloaded across both parts; for example, 300 bytes of APK and 700 bytes of
     * data give 1000.
     */
    public long getDownloadSize() {
        return mApkDownloadSize + mDataDownloadSize;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    public int getInstallStatus() {
        return mInstallStatus;
    }

    /**
     * Private, yet compareTo can still call it on the other entity, because Java lets code reach
     * private members of any instance of its own class.
     */
    private boolean isInstalled() {
        return mInstalled;
    }

    public String getRomName() {
        return mRomName==null?"":mRomName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getThreadDownloadSize() {
        return threadDownloadSize;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getUnzipFileName() {
        return mUnzipFileName;
    }

    public long getZipBeforeSize() {
        return mZipBeforeSize;
    }

    public long getZipSize() {
        return mZipSize;
    }

    public int getZipStatus() {
        return mZipStatus;
    }

    public boolean isCancelZip() {
        return mCancelZip;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public boolean isZipException() {
        return mZipException;
    }

    public void setApkDownloadSize(long mApkDownloadSize) {
        this.mApkDownloadSize = mApkDownloadSize;
    }

    public void setCancelZip(boolean cancelZip) {
        this.mCancelZip = cancelZip;
    }

    public void setCheat(String cheat) {
        this.mCheat = cheat;
    }

    public void setDataDownloadSize(long mDataDownloadSize) {
        this.mDataDownloadSize = mDataDownloadSize;
    }

    public void setDownloadBeforeSize(long mDownloadBeforeSize) {
        this.mDownloadBeforeSize = mDownloadBeforeSize;
    }

    public void setDownloading(boolean downloading) {
        this.mDownloading = downloading;
    }

    public void setExceptionType(int exceptionType) {
        this.mExceptionType = exceptionType;
    }

    public void setInstallStatus(int mInstallStatus) {
        this.mInstallStatus = mInstallStatus;
    }

    public void setInstalled(boolean install) {
        this.mInstalled = install;
    }

    public void setRomName(String mRomName) {
        this.mRomName = mRomName;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setThreadDownloadSize(String threadDownloadSize) {
        this.threadDownloadSize = threadDownloadSize;
    }

    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public void setUnzipFileName(String mUnzipFileName) {
        this.mUnzipFileName = mUnzipFileName;
    }

    public void setZipBeforeSize(long mZipBeforeSize) {
        this.mZipBeforeSize = mZipBeforeSize;
    }

    public void setZipException(boolean zipException) {
        this.mZipException = zipException;
    }

    public void setZipSize(long mZipSize) {
        this.mZipSize = mZipSize;
    }

    /**
     * Adds the bytes from one more unzip chunk, so progress builds up across calls; for example, 0
     * + 4096 + 4096 gives 8192.
     */
    public void addZipSize(long zipSize){
        this.mZipSize +=zipSize;
    }

    public void setZipStatus(int mZipStatus) {
        this.mZipStatus = mZipStatus;
    }

    public float getmCurrentSpeed() {
        return mCurrentSpeed;
    }

    public void setmCurrentSpeed(float mCurrentSpeed) {
        this.mCurrentSpeed = mCurrentSpeed;
    }

    @Override
    public int compareTo(@NonNull DownloadEntity download) {
        // An entry counts as stalled only when its status is downloading and its float speed
        // equals exactly 0, so a very small speed such as 0.01 does not count.
        boolean stalled = mCurrentSpeed == 0 && mStatus==STATUS_DOWNLOADING;
        boolean otherStalled = download.getmCurrentSpeed() == 0 && download.getStatus()==STATUS_DOWNLOADING;
        // A stalled entry sorts ahead of one that is not stalled. When both are stalled or neither
        // is, the install check decides.
        if (stalled && !otherStalled) {
            return -1;
        } else if (otherStalled && !stalled) {
            return 1;
        } else {
            // An entry not yet installed sorts before an installed one.
            if (!mInstalled && download.isInstalled()) {
                return -1;
            } else if (mInstalled && !download.isInstalled()) {
                return 1;
            } else {
                // Status codes range from -1 to 2, so subtracting them cannot overflow. For
                // example, pause (1) compared with success (2) gives 1-2 < 0, and the method
                // returns -1.
                if ((mStatus - download.getStatus()) > 0) {
                    return 1;
                } else if ((mStatus - download.getStatus()) < 0) {
                    return -1;
                } else if ((mStatus - download.getStatus()) == 0) {
                    return 0;
                }
                if ((mTimestamp - download.getTimestamp()) > 0) {
                    return 1;
                } else if ((mTimestamp - download.getTimestamp()) < 0) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
