/*
 * Keeps a local history of games in the history_game table of the SQLite database from
 * DatabaseManager, written directly rather than through a content provider. Saves run on the
 * TaskExecutor, stamp the current time, and then trim the table to the 100 newest rows by that
 * time. Readers query on the caller's thread, newest first, and rebuild AppEntity objects; a style
 * column, derived at save time from the cover and video fields, drives the filters in
 * queryGameHistory.
 */
package com.norvinor.website.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class GameHistoryDao {

    /**
     * Returns at once; the row is written later on the executor thread.
     */
    public static void saveGameHistoryAsync(final AppEntity entity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveGameHistory(entity);
            }
        });
    }

    /**
     * Exceptions thrown while saving are caught and not rethrown, so the caller never learns
     * whether the save took effect.
     */
    private synchronized static void saveGameHistory(AppEntity entity) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("appId", entity.getAppId());
            values.put("title", entity.getTitle());
            values.put("icon", entity.getIcon());
            values.put("fileSize", entity.getSize());
            values.put("zipSize", entity.getmUnzipSize());
            values.put("tag", entity.getTag());
            values.put("fileLink", entity.getFileLink());
            values.put("versionName", entity.getVersion());
            values.put("versionCode", entity.getVersionCode());
            values.put("packageName", entity.getPackageName());
            values.put("MD5", entity.getMD5());
            // The save time, not a value from the entity, is what the history is ordered and
            // trimmed by.
            values.put("time", System.currentTimeMillis());
            // style records which media the entity has: 2 for cover and video, 1 for cover only, 0
            // for no cover even when a video is set. A cover with an empty video gives style 1.
            if (!TextUtils.isEmpty(entity.getCover())) {
                values.put("cover", entity.getCover());
                if (!TextUtils.isEmpty(entity.getVideo())) {
                    values.put("style", 2);
                    values.put("video", entity.getVideo());
                } else {
                    values.put("style", 1);
                }
            } else {
                values.put("style", 0);
            }
            // Empty category and synopsis are left out of the values, so those columns get nothing
            // from this save.
            if (!TextUtils.isEmpty(entity.getCategoryName())) {
                values.put("categoryName", entity.getCategoryName());
            }
            if (!TextUtils.isEmpty(entity.getAppSynopsis())) {
                values.put("appsynopsis", entity.getAppSynopsis());
            }
            // replace performs INSERT OR REPLACE, so a row clashing on a unique or primary key is
            // removed and this one inserted instead of failing. The delete after it keeps the 100
            // newest rows: with 103 rows the subquery orders by time descending, skips 100 and
            // returns the 3 oldest appIds, which are removed; at 100 rows or fewer the count test
            // is false and nothing is deleted.
            db.replace("history_game", null, values);
            //保留100条
            db.delete("history_game",
                    "(select count(appId) from history_game)" +
                            " > 100 and appId in " +
                            "(select appId" +
                            " from history_game order by" +
                            " time desc limit " +
                            "(select count(appId) from" +
                            " history_game) offset 100)", null);
        } catch (Exception e) {
        }
    }

    /**
     * Reads all history rows newest first. Numeric columns are read as strings and parsed, so a
     * null or non-numeric value throws; the catch logs it and the list holds only the rows mapped
     * before that point.
     */
    public static List<AppEntity> loadGameHistory() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query("history_game", null, null,
                null, null, null, "time desc");
        List<AppEntity> list = new ArrayList<>();
        try {

            // do-while is valid because the count check ensures moveToFirst landed on a row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AppEntity entity = new AppEntity();
                    entity.setAppId(Long.parseLong(cursor.getString(cursor.getColumnIndex("appId"))));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    entity.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("fileSize"))));
                    entity.setmUnzipSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("zipSize"))));
                    entity.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                    entity.setFileLink(cursor.getString(cursor.getColumnIndex("fileLink")));
                    entity.setVersion(cursor.getString(cursor.getColumnIndex("versionName")));
                    entity.setVersionCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex("versionCode"))));
                    entity.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                    entity.setMD5(cursor.getString(cursor.getColumnIndex("MD5")));
                    entity.setHistoryTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
                    entity.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    entity.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    entity.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
                    entity.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    entity.setAppSynopsis(cursor.getString(cursor.getColumnIndex("appsynopsis")));
                    list.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed either way.
            cursor.close();
        }
        return list;
    }

    /**
     * type picks a style filter: 0 matches every row, 1 matches styles 1 and 2 (saved with a
     * cover), 2 matches style 2 only (cover and video). A non-empty query adds a title substring
     * match, so "kart" becomes the argument "%kart%".
     */
    public static List<AppEntity> queryGameHistory(@IntRange(from = 0, to = 2) int type, String query) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        switch (type) {
            case 0:
                String sql = "title like ?";
                // With an empty query both selection and args are null, so every row comes back.
                String[] args = TextUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
                cursor = db.query("history_game",
                        null, TextUtils.isEmpty(query) ? null : sql, args, null, null
                        , "time desc");
                break;
            case 1:
                if (!TextUtils.isEmpty(query)) {
                    // The parentheses keep the or inside the and; without them every style 1 row
                    // would match whatever its title.
                    sql = "(style = ? or " +
                            "style = ?)" + " and " +
                            "title like ?";
                    args = new String[]{"1", "2", "%" + query + "%"};
                } else {
                    sql = "style = ? or style = ?";
                    args = new String[]{"1", "2"};
                }
                cursor = db.query("history_game",
                        null, sql, args, null, null
                        , "time desc");
                break;
            case 2:
                if (!TextUtils.isEmpty(query)) {
                    sql = "style = ? "
                            + " and title like ?";
                    args = new String[]{"2", "%" + query + "%"};
                } else {
                    sql = "style = ? ";
                    args = new String[]{"2"};
                }
                cursor = db.query("history_game",
                        null, sql, args, null, null
                        , "time desc");
                break;
            default:
                // Any other type returns before the cursor is read, so each path that reaches the
                // loop has assigned cursor.
                return new ArrayList<>();
        }
        List<AppEntity> list = new ArrayList<>();
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AppEntity entity = new AppEntity();
                    entity.setAppId(Long.parseLong(cursor.getString(cursor.getColumnIndex("appId"))));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    entity.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("fileSize"))));
                    entity.setmUnzipSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("zipSize"))));
                    entity.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                    entity.setFileLink(cursor.getString(cursor.getColumnIndex("fileLink")));
                    entity.setVersion(cursor.getString(cursor.getColumnIndex("versionName")));
                    entity.setVersionCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex("versionCode"))));
                    entity.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                    entity.setMD5(cursor.getString(cursor.getColumnIndex("MD5")));
                    entity.setHistoryTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
                    entity.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    entity.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    entity.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
                    entity.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    entity.setAppSynopsis(cursor.getString(cursor.getColumnIndex("appsynopsis")));
                    list.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }


    /**
     * Builds the IN list from the list's toString: ["5", "9"] prints as [5, 9], and stripping the
     * brackets gives appId in ( 5, 9 ). The elements go into the SQL text as written, so each must
     * be a plain numeric id. A null or empty list returns before the database is touched.
     */
    public synchronized static void deleteGameHistory(List<String> appIds) {
        if (appIds == null || appIds.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.delete("history_game", "appId in ( " +
                appIds.toString().replace("[", "")
                        .replace("]", "") + " )", null);
    }


}
