/*
 * Turns a DownloadEntity record into a download task that knows both its target file and its
 * source address. A negative CN gives an EMU_GAME file whose full path is built from the rom name;
 * any other value gives an APP file named after the link. The address lands in exactly one of two
 * slots, the data URL or the inherited tag, and getKey returns whichever one is set.
 */
package com.norvinor.website.util.network.downloads;

import android.content.Context;

import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.handler.FileUtils2;

import java.io.Serializable;

public class BRTask extends FileTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mDataUrl;
    private DownloadEntity mDownloadEntity;

    public BRTask(DownloadEntity downloadEntity) {
        super();
        mDataUrl = "";
        setFileType(FileType.APP);

        this.mDownloadEntity = downloadEntity;
        if (downloadEntity.getCN() < 0) {
            this.mFileName = AppCacheUtils.getEmuFullPath(mDownloadEntity.getCN(), mDownloadEntity.getRomName(), mDownloadEntity.getFileLink());
            setFileType(FileType.EMU_GAME);
        } else {
            this.mFileName = AppCacheUtils.apkFileName(downloadEntity.getFileLink());
        }
        String address = downloadEntity.getFileLink();
        // The test uses contains, not startsWith, so a link holding http: or https: anywhere is
        // used as is; any other link gets the app host prepended with no separator added.
        if (!address.contains("http:") && !address.contains("https:")) {
            String host = AppPreferences.getAppHost();
            address = host + address;
        }
        // A positive unzip size puts the address in mDataUrl and leaves mTag at its null default;
        // zero or less puts it in mTag while mDataUrl stays empty.
        if (downloadEntity.getmUnzipSize() > 0) {
            mDataUrl = address;
        } else {
            this.mTag = address;
        }
    }

    /**
     * For a non-emulator record this is the data path derived from the link, not the apps folder
     * that getFilePath uses.
     */
    public String getSavePath(Context context) {
        String path;
        if (mDownloadEntity.getCN() < 0) {
            path = AppCacheUtils.getEmuFullPath(mDownloadEntity.getCN(), mDownloadEntity.getRomName(), mDownloadEntity.getFileLink());
        } else {
            path = AppCacheUtils.getDataPath(mDownloadEntity.getFileLink());
        }
        FileUtils2.createFile(path);

        return path;
    }

    public String getDataUrl() {
        return mDataUrl;
    }

    public DownloadEntity getDownloadEntity() {
        return mDownloadEntity;
    }

    /**
     * The task's key in the unzip queue: the address of its data package, or of its installer.
     */
    @Override
    public String getKey() {
        return mDataUrl != null && !mDataUrl.isEmpty() ? mDataUrl : mTag;
    }
}
