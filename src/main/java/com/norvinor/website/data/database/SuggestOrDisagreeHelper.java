/*
 * Records and checks (id, type) pairs in the disagree records through whichever content provider
 * serves DISAGREE_URI, not through the database directly. Recording is queued on TaskExecutor, so
 * an isRecorded call made right after recordAsync may not yet see the new row.
 */
package com.norvinor.website.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;

public class SuggestOrDisagreeHelper {

    public static void recordAsync(final Context context, final long id, final int type) {
        TaskExecutor.getInstance().execute(() -> insertRecord(context, id, type));
    }

    private synchronized static void insertRecord(Context context, long id, int type) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        contentResolver.insert(DisagreeColumns.DISAGREE_URI, values);
    }

    public static boolean isRecorded(final Context context, final long id, final int type) {
        // Reports false without querying when AppPreferences marks the device identifier invalid.
        if (AppPreferences.isDeviceIdentifierInvalid()) {
            return false;
        }
        // Both values are passed as strings and matched against the id and type columns; any
        // matching row, duplicates included, counts as recorded.
        Cursor cursor = context.getContentResolver().query(DisagreeColumns.DISAGREE_URI, null, "id = ? and type = ? ", new String[]{id + "", type + ""}, null);
        if (cursor == null) {
            return false;
        }
        final boolean isExist = (cursor.getCount() > 0);
        cursor.close();
        return isExist;
    }
}
