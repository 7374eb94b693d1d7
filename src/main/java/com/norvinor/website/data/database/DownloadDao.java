/*
 * Reads and writes download records through the app's content provider at
 * DownloadColumns.DOWNLOAD_URI, mapping each row to and from a DownloadEntity. Writers are handed
 * to the shared TaskExecutor and return at once, while the load methods query on the caller's
 * thread and return a fresh list. Per-entity updates and deletes find their row by the pair appid
 * and version_code. insertDownload, updateDownloadStatus, resetStatus and deleteDownload are
 * static synchronized, so they serialize on the class lock; the unzip-size update in
 * updateUnzipSizeAsync does not take that lock.
 */
package com.norvinor.website.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.norvinor.website.AppApplication;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * Keeps only rows whose cn value is negative and orders them newest timestamp first, so the
     * latest entry is at index 0.
     */
    public static List<DownloadEntity> loadNonCnDownloads(Context context) {
        return queryDownloads(context, "cn < 0", null, "timestamp DESC");
    }

    /**
     * Runs resetStatus on the executor and returns before the update happens, so a load issued
     * right after may still see the old status values.
     */
    public static void resetStatusAsync(final Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                resetStatus(context);
            }
        });
    }

    /**
     * Deletes any row with the entity's appid and version_code and then inserts the entity, so the
     * stored row ends up holding the entity's current values. Both steps run in this order inside
     * one task; reversing them would delete the row just inserted.
     */
    public static void replaceDownloadAsync(final Context context, final DownloadEntity entity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteDownload(context, entity);
                insertDownload(context, entity);
            }
        });
    }

    /**
     * Copies the entity's persisted fields into one new row. cancel_zip is stored as 1 or 0
     * because the reader takes it back as an int and tests it against 1.
     */
    private synchronized static void insertDownload(Context context, DownloadEntity entity) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("appid", entity.getAppId());
        values.put("icon", entity.getIcon());
        values.put("title", entity.getTitle());
        values.put("totalsize", entity.getSize());
        values.put("filelink", entity.getFileLink());
        values.put("filedata", entity.getFileLink());
        values.put("status", entity.getStatus());
        values.put("zip_status", entity.getZipStatus());
        values.put("data_size", entity.getZipStatus());
        values.put("package_name", entity.getPackageName());
        values.put("cancel_zip", entity.isCancelZip() ? 1 : 0);
        values.put("timestamp", entity.getTimestamp());
        values.put("version_code", entity.getVersionCode());
        values.put("class_id", entity.getClassId());
        values.put("cn", entity.getCN());
        values.put("version", entity.getVersion());
        values.put("unzipsize", entity.getmUnzipSize());
        values.put("md5", entity.getMD5());
        values.put("threaddownload", entity.getThreadDownloadSize());
        values.put("rom_name", entity.getRomName());
        values.put("cheat", entity.getCheat());
        values.put("unzip_file_name", entity.getUnzipFileName());
        resolver.insert(DownloadColumns.DOWNLOAD_URI, values);
    }


    /**
     * Queues updateDownloadStatus; the call returns before any column changes.
     */
    public static void updateDownloadStatusAsync(final Context context, final DownloadEntity entity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(context, entity);
            }
        });
    }

    /**
     * Updates only unzipsize for the entity's appid and version_code, on the executor thread.
     */
    public static void updateUnzipSizeAsync(final Context context, final DownloadEntity entity) {
        TaskExecutor.getInstance().execute(() -> {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("unzipsize", entity.getmUnzipSize());
            // Selection arguments must be strings, so the numbers are appended to an empty string:
            // appId 42 and versionCode 3 become {"42", "3"}.
            resolver.update(DownloadColumns.DOWNLOAD_URI, values,
                    "appid = ? AND version_code = ?",
                    new String[]{entity.getAppId() + "", entity.getVersionCode() + ""});
        });

    }

    /**
     * Writes only status, zip_status, cancel_zip, threaddownload and unzip_file_name; all other
     * columns keep their stored values. This is an update only, so it relies on a row already
     * inserted, for example by replaceDownloadAsync.
     */
    private synchronized static void updateDownloadStatus(Context context, DownloadEntity entity) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("status", entity.getStatus());
        values.put("zip_status", entity.getZipStatus());
        values.put("cancel_zip", entity.isCancelZip() ? 1 : 0);
        values.put("threaddownload", entity.getThreadDownloadSize());
        values.put("unzip_file_name", entity.getUnzipFileName());
        resolver.update(DownloadColumns.DOWNLOAD_URI, values, "appid = ? AND version_code = ?", new String[]{entity.getAppId() + "", entity.getVersionCode() + ""});
    }


    /**
     * Passes no selection and no order, so every row comes back in whatever order the provider
     * returns.
     */
    public static List<DownloadEntity> loadAllDownloads(Context context) {
        return queryDownloads(context, null, null, null);
    }


    /**
     * Asynchronous form of deleteDownload; returns before the row is removed.
     */
    public static void deleteDownloadAsync(final Context context, final DownloadEntity entity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteDownload(context, entity);
            }
        });
    }


    /**
     * Public and synchronized, so it can be called directly from any thread; it runs on the
     * calling thread and removes every row matching the appid and version_code pair.
     */
    public synchronized static void deleteDownload(Context context, DownloadEntity entity) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(DownloadColumns.DOWNLOAD_URI, "appid = ? AND version_code = ?", new String[]{entity.getAppId() + "", entity.getVersionCode() + ""});
    }


    /**
     * Moves every row whose status is 0 to status 1 and clears zip_status and cancel_zip to 0;
     * rows with any other status are left unchanged.
     */
    private synchronized static void resetStatus(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("zip_status", 0);
        values.put("cancel_zip", 0);
        resolver.update(DownloadColumns.DOWNLOAD_URI, values, "status = ? ", new String[]{"0"});
    }


    /**
     * Shared reader behind the load methods: queries all columns, builds one DownloadEntity per
     * row, and closes the cursor. A null cursor yields an empty list rather than null.
     */
    private static List<DownloadEntity> queryDownloads(Context context, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String orderBy) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                DownloadColumns.DOWNLOAD_URI,
                null,
                selection,
                selectionArgs,
                orderBy);
        List<DownloadEntity> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // moveToNext past the last row leaves the position equal to the count, which ends the
            // loop; for 3 rows the positions read are 0, 1 and 2.
            while (cursor.getPosition() < cursor.getCount()) {
                DownloadEntity entity = new DownloadEntity();
                entity.setAppId(cursor.getLong(cursor.getColumnIndex("appid")));
                entity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
                entity.setFileLink(cursor.getString(cursor.getColumnIndex("filelink")));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                entity.setZipStatus(cursor.getInt(cursor.getColumnIndex("zip_status")));
                entity.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                // Only a stored 1 maps to true; 0 or any other int maps to false.
                entity.setCancelZip(cursor.getInt(cursor.getColumnIndex("cancel_zip")) == 1);
                entity.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setCN(cursor.getInt(cursor.getColumnIndex("cn")));
                entity.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
                entity.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                entity.setmUnzipSize(cursor.getLong(cursor.getColumnIndex("unzipsize")));
                entity.setMD5(cursor.getString(cursor.getColumnIndex("md5")));
                entity.setThreadDownloadSize("" + cursor.getString(cursor.getColumnIndex("threaddownload")));
                entity.setRomName(cursor.getString(cursor.getColumnIndex("rom_name")));
                entity.setCheat(cursor.getString(cursor.getColumnIndex("cheat")));
                entity.setUnzipFileName(cursor.getString(cursor.getColumnIndex("unzip_file_name")));
                list.add(entity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


    /**
     * Uses the application context, so callers need no context of their own; the name is bound as
     * an argument rather than spliced into the SQL text.
     */
    public static List<DownloadEntity> loadDownloadsByRomName(String romName) {
        return queryDownloads(AppApplication.getmApplicationContext(),
                "rom_name = ?", new String[]{romName}, null);
    }

}
