/*
 * Stores topic drafts in the "topic_draft" SQLite table reached through the DatabaseManager
 * singleton. saveDraft and replaceDraftAsync wrap their writes in a task handed to the
 * TaskExecutor singleton, so when the row is written depends on that executor; the other methods
 * work on the caller's thread. The write paths that touch the table share the class lock through
 * static synchronized methods, while the two reads take no lock.
 */
package com.norvinor.website.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinor.website.data.entity.TopicDraftEntity;
import com.norvinor.website.settings.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class TopicDraftDao {
    /**
     * The id that insertDraft answers is dropped here, so a caller that needs the new id must call
     * insertDraft itself.
     */
    public static void saveDraft(final String title, final String content) {
        TaskExecutor.getInstance().execute(() -> TopicDraftDao.insertDraft(title, content));
    }

    /**
     * Hands a REPLACE to the executor, so a read made right after this call may still see the old
     * draft.
     */
    public static void replaceDraftAsync(final int id, final String title, final String content) {
        TaskExecutor.getInstance().execute(() -> TopicDraftDao.replaceDraftSync(id, title, content));
    }

    /**
     * Rows come back newest first because of the time-descending order; an empty table yields an
     * empty list, and a failure part way through returns the rows already added.
     */
    public static List<TopicDraftEntity> getDrafts() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.query("topic_draft", null, null, null, null, null,
                "time desc");
        List<TopicDraftEntity> topicDraftEntities = new ArrayList<>();
        try {
            // moveToFirst is only reached with at least one row, so the do-while body always has a
            // current row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    TopicDraftEntity entity = new TopicDraftEntity();
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    entity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    topicDraftEntities.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return topicDraftEntities;
    }


    private static synchronized void replaceDraftSync(int id, String title, String content) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
            database.execSQL("replace into topic_draft (_id,title,content,time)values(?,?,?,?)",
                    new Object[]{id, title, content, System.currentTimeMillis()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDraftCount() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Only _id is selected since just the row count is needed; 0 is answered both for an empty
        // table and after an exception.
        Cursor cursor = database.query("topic_draft", new String[]{"_id"},
                null, null, null, null, null);
        try {
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return 0;
    }

    public static synchronized void deleteDrafts(final List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // The list's toString form, such as [3, 7], loses its brackets to give "3, 7", which
        // builds the clause _id in ( 3, 7 ).
        database.delete("topic_draft", "_id in ( " +
                ids.toString().replace("[", "").replace("]", "") + " )", null);
    }

    /**
     * Answers the new draft's id. Failures are swallowed silently, so a dropped draft leaves no
     * trace but an id of 0 or less.
     */
    public static synchronized int insertDraft(String title, String content) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("content", content);
            values.put("time", System.currentTimeMillis());
            // insert answers a long row id, or -1 when no row was added, and the cast keeps only
            // its low 32 bits.
            return (int) database.insert("topic_draft", null, values);
        } catch (Exception ignore) {

        }
        return 0;
    }
}
