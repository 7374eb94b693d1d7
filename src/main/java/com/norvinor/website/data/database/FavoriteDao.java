/*
 * Adds, removes and checks favorites keyed by an app id and an ftype value, through the provider
 * at NewFavoriteContract.newFavoriteUri using the application context. Adds and removes run on the
 * shared TaskExecutor under the class lock, and an optional callback is posted to the main handler
 * only after the provider call returns. isFavorite instead queries on the caller's thread.
 */
package com.norvinor.website.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.norvinor.website.AppApplication;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;

public class FavoriteDao {

    /**
     * Fire-and-forget removal with no callback.
     */
    public static void removeFavorite(long appId, int fType) {
        removeFavoriteAsync(appId, fType, null);
    }
    public static void addFavorite(long appId, int fType) {
        addFavoriteAsync(appId, fType, null);
    }

    /**
     * Returns at once; the callback, if given, later runs on the main thread with the same fType
     * and appId passed here.
     */
    public static void addFavoriteAsync(final long appId, final int fType, final FavoriteCallback callback) {
        TaskExecutor.getInstance().execute(() -> insertFavorite(appId, fType, callback));
    }

    private synchronized static void insertFavorite(final long appId, final int fType, final FavoriteCallback callback) {
        ContentResolver resolver = AppApplication.getmApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("appid", appId);
        values.put("ftype", fType);
        resolver.insert(NewFavoriteContract.newFavoriteUri, values);
        // Posting to the main handler moves the callback off the executor thread onto the main
        // thread; a null callback skips the post.
        if (callback != null) {
            AppApplication.getMainHandler().post(() -> callback.onComplete(fType, appId));
        }

    }

    public static void removeFavoriteAsync(final long appId, final int fType, final FavoriteCallback callback) {
        TaskExecutor.getInstance().execute(() -> deleteFavorite(appId, fType, callback));
    }


    /**
     * Returns false without querying when AppPreferences.isDeviceIdentifierInvalid() is true, and
     * false when the provider returns no cursor; otherwise true when at least one row matches both
     * appid and ftype.
     */
    public static boolean isFavorite(long appId, int fType) {
        if (AppPreferences.isDeviceIdentifierInvalid()) {
            return false;
        }
        ContentResolver resolver = AppApplication.getmApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(
                NewFavoriteContract.newFavoriteUri,
                null,
                "appid = ? and "
                        + "ftype = ?",
                new String[]{appId + "", fType + ""},
                null);
        if (cursor == null)
            return false;
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Deletes every row matching both values; the callback is posted whether or not any row was
     * removed.
     */
    private synchronized static void deleteFavorite(final long appId, final int fType, final FavoriteCallback callback) {
        ContentResolver resolver = AppApplication.getmApplicationContext().getContentResolver();
        resolver.delete(NewFavoriteContract.newFavoriteUri, "appid = ? and ftype = ?", new String[]{appId + "", fType + ""});
        if (callback != null) {
            AppApplication.getMainHandler().post(() -> callback.onComplete(fType, appId));
        }
    }

    public interface FavoriteCallback {
        void onComplete(int fType, long appId);
    }
}
