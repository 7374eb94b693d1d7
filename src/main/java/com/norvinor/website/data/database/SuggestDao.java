/*
 * Records, checks and removes suggestion markers, each an id paired with a type, through the
 * provider at SuggestContract.suggestUri. Inserts and deletes are queued on the TaskExecutor and
 * run under the class lock, while hasSuggestion queries on the caller's thread. A marker queued by
 * insertSuggestionAsync may not yet be visible to a hasSuggestion call made right after it.
 */
package com.norvinor.website.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;

public class SuggestDao {


    /**
     * Removes every marker of the given type, whatever its id.
     */
    private synchronized static void deleteSuggestionsByType(Context context, int type) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(SuggestContract.suggestUri,
                "type = ? ",
                new String[]{type + ""});
    }


    /**
     * Matches both id and type, so the same id under another type is kept.
     */
    private synchronized static void deleteSuggestion(Context context, long id, int type) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(SuggestContract.suggestUri,
                "id = ? and "
                        + "type = ? ",
                new String[]{id + "", type + ""});
    }


    /**
     * Returns before the insert runs; no existence check is made here, so calling twice for one
     * pair issues two inserts.
     */
    public static void insertSuggestionAsync(final Context context, final long id, final int type) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                insertSuggestion(context, id, type);
            }
        });
    }


    private synchronized static void insertSuggestion(Context context, long id, int type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        resolver.insert(SuggestContract.suggestUri, values);
    }

    /**
     * Returns false when AppPreferences.isDeviceIdentifierInvalid() is true or the provider
     * returns no cursor; otherwise true if any row matches both values. The numbers are sent as
     * strings, so id 12 and type 1 become {"12", "1"}.
     */
    public static boolean hasSuggestion(Context context, long id, int type) {
        if (AppPreferences.isDeviceIdentifierInvalid()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                SuggestContract.suggestUri,
                null,
                "id = ? and "
                        + "type = ? ",
                new String[]{id + "", type + ""},
                null
        );
        if (cursor == null)
            return false;
        int count = cursor.getCount();
        cursor.close();
        return count > 0;

    }


    /**
     * Asynchronous wrapper; the delete runs later on the executor.
     */
    public static void deleteSuggestionsByTypeAsync(final Context context, final int type) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteSuggestionsByType(context, type);
            }
        });
    }


    /**
     * Returns before the single id and type marker is removed.
     */
    public static void deleteSuggestionAsync(final Context context, final long id, final int type) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteSuggestion(context, id, type);
            }
        });
    }

}
