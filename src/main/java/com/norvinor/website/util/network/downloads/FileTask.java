/*
 * Base record for one file transfer: it holds the source address in mTag, the file name, progress,
 * status and a ShowType. The file type decides where the file is stored: an EMU_GAME name is
 * already a full path, and every other type goes under the storage root in a folder picked by
 * type. setProgress also drives the status, so a caller that reports progress does not need to set
 * the status separately. getKey and getSavePath are hooks that subclasses override to change the
 * queue key and the target path.
 */
package com.norvinor.website.util.network.downloads;

import android.content.Context;

import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.handler.FileUtils2;

import java.io.Serializable;

public class FileTask implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mProgress;
    protected String mTag;
    protected String mFileName;
    private boolean mNeedToken;
    private ShowType mShowType;
    private FileTaskStatus mFileTaskStatus;
    private FileType mFileType;

    /**
     * Defaults are token needed, show type NONE, status NONE and type IMAGE, so a subclass sets
     * the type itself when it differs.
     */
    protected FileTask() {
        mNeedToken = true;
        mShowType = ShowType.NONE;
        mFileTaskStatus = FileTaskStatus.NONE;
        mFileType = FileType.IMAGE;
    }

    public enum FileTaskStatus {NONE, WAITING, DOWNLOADING, SUCCESS, FAIL}

    public enum FileType {IMAGE, AUDIO, APP, EMU_GAME}

    public enum ShowType {NONE, TEXT, BAR}

    /**
     * EMU_GAME would fall to the default folder, but getFilePath never calls this method for that
     * type.
     */
    private String getStorageDir() {
        switch (mFileType) {
            case IMAGE:
            case AUDIO:
                return "/Android/data/com.norvinor.market/images/";
            case APP:
                return "/Android/data/com.norvinor.market/apps/";

            default:
                return "/Android/data/com.norvinor.market/";
        }
    }

    public void setNeedToken(boolean mNeedToken) {
        this.mNeedToken = mNeedToken;
    }

    protected FileType getFileType() {
        return mFileType;
    }

    public int getProgress() {
        return mProgress;
    }

    public ShowType getShowType() {
        return mShowType;
    }

    public String getTag() {
        return mTag;
    }

    protected boolean isNeedToken() {
        return mNeedToken;
    }

    public void setShowType(ShowType mShowType) {
        this.mShowType = mShowType;
    }

    public FileTaskStatus getFileTaskStatus() {
        return mFileTaskStatus;
    }

    public void setFileTaskStatus(FileTaskStatus mFileTaskStatus) {
        this.mFileTaskStatus = mFileTaskStatus;
    }

    public void setFileType(FileType mFileType) {
        this.mFileType = mFileType;
    }

    /**
     * Values of 100 or more are clamped to 100 and mark SUCCESS; anything lower, negatives
     * included, marks DOWNLOADING and is stored as given. For example, 130 stores 100 with
     * SUCCESS, and 40 stores 40 with DOWNLOADING.
     */
    public void setProgress(int mProgress) {
        if (mProgress >= 100) {
            this.mFileTaskStatus = FileTaskStatus.SUCCESS;
            mProgress = 100;
        } else {
            this.mFileTaskStatus = FileTaskStatus.DOWNLOADING;
        }
        this.mProgress = mProgress;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    /**
     * get local file path
     *
     * @return file path
     */
    public String getFilePath(Context context) {
        String fileFullPath;
        if (mFileType == FileType.EMU_GAME) {
            fileFullPath = mFileName;
        } else {
            fileFullPath = DeviceUtils2.getStorageRoot(context) + getStorageDir() + mFileName;
        }
        // createFile runs on every lookup, before the path is returned.
        FileUtils2.createFile(fileFullPath);
        return fileFullPath;
    }

    private int mTaskId;

    /**
     * The address the file is fetched from.
     */
    public String getUrl() {
        return mTag;
    }

    /**
     * The key of the task in the task queues: its address.
     */
    public String getKey() {
        return getUrl();
    }

    public FileTaskStatus getStatus() {
        return mFileTaskStatus;
    }

    public void setStatus(FileTaskStatus status) {
        this.mFileTaskStatus = status;
    }

    /**
     * Where the fetched file is written.
     */
    public String getSavePath(Context context) {
        return getFilePath(context);
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }
}
