/*
 * Describes one image request on top of FileTask: where the image may come from (RAM, FILE or
 * INTERNET), which variant the cache should hold (NORMAL, ROUND or FIXWIDTH), and the values those
 * variants need. Two tasks are equal when the other task's tag equals this one's. copy builds a
 * fresh task carrying the request settings, including the private mLocal flag. getFilePath returns
 * the tag itself when mLocal is set, and a path under the storage root otherwise.
 */
package com.norvinor.website.util.network.downloads.image;

import android.content.Context;

import com.norvinor.website.util.network.downloads.FileTask;

import java.io.Serializable;

public class ImageTask extends FileTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private GetType mGetType;
    private ImageType mImageType;
    private boolean mReload;
    /**
     * 为了兼容图片是本地文件的处理方式
     */
    private boolean mLocal;
    /**
     * 适配图片缩略图
     */
    private float mThumbnailWidth;
    private float mThumbnailHeight;
    private float mAngle;
    private int mFixWidth;
    private boolean mRotate;
    /**
     * When false the image is never fetched from the network, only read from memory or disk.
     */
    private boolean mAllowDownload = true;

    /**
     * Defaults are an INTERNET fetch, the NORMAL variant, a 150 by 150 thumbnail and a 0.04 angle;
     * mAllowDownload starts true from its initializer.
     */
    private ImageTask() {
        mGetType = GetType.INTERNET;
        mImageType = ImageType.NORMAL;
        mReload = false;
        mLocal = false;
        mThumbnailWidth = 150;
        mThumbnailHeight = 150;
        mAngle = 0.04f;
    }

    public enum ImageType {NORMAL, ROUND, FIXWIDTH}

    public enum GetType {RAM, FILE, INTERNET}

    public void setFetchType(GetType getType) {
        this.mGetType = getType;
    }

    public void setFixWidth(int fixWidth) {
        this.mFixWidth = fixWidth;
    }

    public void setRotate(boolean mRotate) {
        this.mRotate = mRotate;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ImageTask) {
            return ((ImageTask) obj).getTag().equals(this.mTag);
        } else {
            return false;
        }
    }

    /**
     * The file name and task id inherited from FileTask are not carried over.
     */
    public ImageTask copy() {
        ImageTask task = new ImageTask();
        task.setTag(getTag());
        task.setAngle(getAngle());
        task.setFileTaskStatus(getFileTaskStatus());
        task.setFileType(getFileType());
        task.setFetchType(getFetchType());
        // This runs after setFileTaskStatus and overwrites the status: progress 100 gives SUCCESS
        // and anything lower gives DOWNLOADING, so a copied FAIL or NONE task comes back as
        // DOWNLOADING.
        task.setProgress(getProgress());
        task.setReload(isReload());
        task.setThumbnailHeight(getThumbnailHeight());
        task.setThumbnailWidth(getThumbnailWidth());
        task.setImageType(getImageType());
        task.setNeedToken(isNeedToken());
        task.setShowType(getShowType());
        task.setFixWidth(getFixWidth());
        task.setRotate(isRotate());
        task.setAllowDownload(isAllowDownload());
        task.mLocal = mLocal;
        return task;
    }

    public float getAngle() {
        return mAngle;
    }

    public int getFixWidth() {
        return mFixWidth;
    }

    public GetType getFetchType() {
        return mGetType;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public float getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public float getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public boolean isReload() {
        return mReload;
    }

    public boolean isRotate() {
        return mRotate;
    }

    public void setImageType(ImageType imageType) {
        this.mImageType = imageType;
    }

    public void setReload(boolean reload) {
        this.mReload = reload;
    }

    public void setThumbnailWidth(float thumbnailWidth) {
        this.mThumbnailWidth = thumbnailWidth;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    public void setThumbnailHeight(float thumbnailHeight) {
        this.mThumbnailHeight = thumbnailHeight;
    }

    @Override
    public String getFilePath(Context context) {
        // For a local image the tag is returned as the path, without the createFile call that the
        // base path makes.
        if (mLocal) {
            return mTag;
        }
        return super.getFilePath(context);
    }

    public boolean isAllowDownload() {
        return mAllowDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.mAllowDownload = allowDownload;
    }
}
