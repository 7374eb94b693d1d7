package com.norvinor.website.settings;

import android.content.Context;

import com.norvinor.website.AppApplication;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.downloads.DownloadController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download records and app lists the screens share, held in memory.
 * <p>
 * The download list is read once from the download table and then kept in step with it: every
 * record added or removed here is written through DownloadDao, and the screens change a record's
 * status on the same object they got from here before saving it. A record is keyed by app id and
 * version code; emulator games use the fixed version code -666 and a negative CN (the negated
 * emulator type).
 * <p>
 * The app lists are the installed apps, the update-check results, and pageIndex, the number of
 * updates the user has not ignored (the update badge).
 */
public class DownloadManager2 {
    /**
     * Version code under which emulator game downloads are kept.
     */
    private static final int EMU_GAME_VERSION_CODE = -666;

    private static DownloadManager2 instance;
    private static final List<DownloadEntity> downloads = new CopyOnWriteArrayList<>();
    private static volatile boolean loaded = false;

    private static List<AppEntity> apps = new ArrayList<>();
    private static List<AppEntity> appResults = new ArrayList<>();
    private static int pageIndex = 0;

    private DownloadManager2() {
    }

    /**
     * Loads the stored downloads on the first call.
     */
    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        ensureLoaded();
        return instance;
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        Context context = AppApplication.getmApplicationContext();
        if (context == null) {
            return;
        }
        downloads.clear();
        downloads.addAll(DownloadDao.loadAllDownloads(context));
        loaded = true;
    }

    //region downloads

    /**
     * The live list of download records (changes show through; removing from it is not allowed).
     */
    public static List<DownloadEntity> getDownloads() {
        ensureLoaded();
        return downloads;
    }

    public static List<DownloadEntity> getDownloadList() {
        return getDownloads();
    }

    /**
     * The record of this app and version, or null when there is none.
     */
    public static DownloadEntity getDownload(long appId, int versionCode) {
        for (DownloadEntity entity : getDownloads()) {
            if (entity.getAppId() == appId && entity.getVersionCode() == versionCode) {
                return entity;
            }
        }
        return null;
    }

    public static DownloadEntity getDownload(int appId, int versionCode) {
        return getDownload((long) appId, versionCode);
    }

    /**
     * Reads the record straight from the download table instead of the list held here.
     */
    public static DownloadEntity queryFromContent(long appId, int versionCode) {
        Context context = AppApplication.getmApplicationContext();
        for (DownloadEntity entity : DownloadDao.loadAllDownloads(context)) {
            if (entity.getAppId() == appId && entity.getVersionCode() == versionCode) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Downloads that are running or about to start.
     */
    public static int countActive() {
        int count = 0;
        for (DownloadEntity entity : getDownloads()) {
            if (entity.getStatus() == DownloadEntity.STATUS_DOWNLOADING
                    || entity.getStatus() == DownloadEntity.STATUS_STARTDOWNLOAD) {
                count++;
            }
        }
        return count;
    }

    public static int countChecked() {
        int count = 0;
        for (DownloadEntity entity : getDownloads()) {
            if (entity.isChecked()) {
                count++;
            }
        }
        return count;
    }

    public static void setAllChecked(boolean checked) {
        for (DownloadEntity entity : getDownloads()) {
            entity.setChecked(checked);
        }
    }

    /**
     * Stops and deletes every checked download, its record and its files.
     */
    public static void cancelCheckedDownloads(Context context) {
        for (DownloadEntity entity : getDownloads()) {
            if (entity.isChecked()) {
                removeDownload(context, entity, true);
            }
        }
    }

    /**
     * Starts the download of an app: a stored record of the same version is resumed, otherwise a
     * new record is made from the app and saved.
     */
    public static void addAppDownload(Context context, AppEntity app) {
        DownloadEntity entity = getDownload(app.getAppId(), app.getVersionCode());
        if (entity == null) {
            entity = new DownloadEntity();
            entity.setAppId(app.getAppId());
            entity.setTitle(app.getTitle());
            entity.setIcon(app.getIcon());
            entity.setFileSize(app.getSize());
            entity.setFileLink(app.getFileLink());
            entity.setPackageName(app.getPackageName());
            entity.setVersionCode(app.getVersionCode());
            entity.setVersion(app.getVersion());
            entity.setClassId(app.getClassId());
            entity.setCN(app.getCN());
            entity.setmUnzipSize(app.getmUnzipSize());
            entity.setMD5(app.getMD5());
            entity.setSdkVersion(app.getSdkVersion());
            addDownload(context, entity);
        } else {
            resume(context, entity);
        }
    }

    /**
     * Starts the download of an emulator game (a ROM), kept under version code -666 with the
     * emulator type negated in CN.
     */
    public static void addEmuGameDownload(Context context, EmuGameEntity game) {
        DownloadEntity entity = getDownload(game.getLongId(), EMU_GAME_VERSION_CODE);
        if (entity == null) {
            entity = new DownloadEntity();
            entity.setAppId(game.getLongId());
            entity.setTitle(game.getGameName());
            entity.setIcon(game.getIcon());
            entity.setFileSize(game.getFileSize());
            entity.setFileLink(game.getFileLink());
            entity.setMD5(game.getMd5());
            entity.setRomName(game.getRomName());
            entity.setCheat(game.getCheat());
            entity.setVersionCode(EMU_GAME_VERSION_CODE);
            entity.setCN(game.getEmuType() > 0 ? -game.getEmuType() : game.getEmuType());
            addDownload(context, entity);
        } else {
            resume(context, entity);
        }
    }

    private static void addDownload(Context context, DownloadEntity entity) {
        entity.setStatus(DownloadEntity.STATUS_DOWNLOADING);
        entity.setTimestamp(System.currentTimeMillis());
        downloads.add(0, entity);
        DownloadDao.replaceDownloadAsync(context, entity);
        DownloadController.enqueue(context, entity);
    }

    private static void resume(Context context, DownloadEntity entity) {
        if (entity.getStatus() == DownloadEntity.STATUS_SUCCESS) {
            return;
        }
        entity.setStatus(DownloadEntity.STATUS_DOWNLOADING);
        DownloadDao.updateDownloadStatusAsync(context, entity);
        DownloadController.enqueue(context, entity);
    }

    /**
     * Stops the running download of this app and version; the record stays, paused.
     */
    public static void cancelDownloadById(Context context, long appId, int versionCode) {
        DownloadEntity entity = getDownload(appId, versionCode);
        if (entity == null) {
            return;
        }
        DownloadController.stopDownload(context, entity);
        if (entity.getStatus() != DownloadEntity.STATUS_SUCCESS) {
            entity.setStatus(DownloadEntity.STATUS_PAUSE);
            DownloadDao.updateDownloadStatusAsync(context, entity);
        }
    }

    /**
     * Stops the download and deletes its record; its files too when deleteFiles is set.
     */
    public static void removeDownload(Context context, DownloadEntity entity, boolean deleteFiles) {
        deleteDownload(context, entity);
        if (deleteFiles) {
            deleteDownloadFiles(context, entity);
        }
    }

    /**
     * Stops the download and deletes its record, here and in the download table.
     */
    public static void deleteDownload(Context context, DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        DownloadController.stopDownload(context, entity);
        DownloadEntity stored = getDownload(entity.getAppId(), entity.getVersionCode());
        if (stored != null) {
            downloads.remove(stored);
        }
        DownloadDao.deleteDownloadAsync(context, entity);
    }

    /**
     * Deletes the downloaded files: the ROM of an emulator game, or the APK and data file of an
     * app.
     */
    public static void deleteDownloadFiles(Context context, DownloadEntity entity) {
        if (entity == null || entity.getFileLink() == null || entity.getFileLink().isEmpty()) {
            return;
        }
        if (entity.getCN() < 0) {
            FileUtils2.deleteRecursively(new File(AppCacheUtils.getEmuFullPath(entity.getCN(), entity.getRomName(), entity.getFileLink())));
        } else {
            FileUtils2.deleteRecursively(new File(AppCacheUtils.getApkPath(entity.getFileLink())));
            FileUtils2.deleteRecursively(new File(AppCacheUtils.getDataPath(entity.getFileLink())));
        }
    }

    //endregion

    //region app lists

    /**
     * The installed apps, as last scanned.
     */
    public static List<AppEntity> getApps() {
        return apps;
    }

    public static void setApps(List<AppEntity> list) {
        apps = list == null ? new ArrayList<>() : list;
    }

    /**
     * The apps the last update check found newer versions of.
     */
    public static List<AppEntity> getAppResults() {
        return appResults;
    }

    public static void setAppResults(List<AppEntity> list) {
        appResults = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static void clearAppResults() {
        appResults = new ArrayList<>();
    }

    /**
     * Gives each update the version name of the installed app with the same package.
     */
    public static void fillOldVersions(List<AppEntity> updates) {
        if (updates == null) {
            return;
        }
        for (AppEntity update : updates) {
            for (AppEntity installed : apps) {
                if (installed.getPackageName() != null
                        && installed.getPackageName().equals(update.getPackageName())) {
                    update.setOldVersion(installed.getOldVersion());
                    break;
                }
            }
        }
    }

    /**
     * The number of updates not ignored by the user.
     */
    public static int getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(int index) {
        pageIndex = index;
    }
    //endregion
}
