/*
 * Keeps a history of subjects, keyed by albumId, in the history_subject table of DatabaseManager's
 * SQLite database. Saves run on the TaskExecutor, stamp the current time and trim the table to the
 * 100 newest rows, the same scheme GameHistoryDao uses for games. Reads and deletes run on the
 * caller's thread.
 */
package com.norvinor.website.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class SubjectHistoryDao {


    /**
     * The lock here covers only queuing the task; the write takes the class lock again inside
     * saveSubjectHistory on the executor thread.
     */
    public synchronized static void saveSubjectHistoryAsync(final SubjectEntity entity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveSubjectHistory(entity);
            }
        });
    }

    private synchronized static void saveSubjectHistory(SubjectEntity entity) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("albumId", entity.getAlbumId());
            values.put("title", entity.getTitle());
            values.put("cover", entity.getCover());
            values.put("time", System.currentTimeMillis());
            // INSERT OR REPLACE, then the delete below keeps the newest 100 by time: at 101 rows
            // the offset-100 subquery yields the single oldest albumId, which is removed.
            db.replace("history_subject", null, values);
            //保留100条
            db.delete("history_subject",
                    "(select count(albumId) from history_subject)" +
                            " > 100 and albumId in " +
                            "(select albumId" +
                            " from history_subject order by" +
                            " time desc limit " +
                            "(select count(albumId) from" +
                            " history_subject) offset 100)", null);
        } catch (Exception e) {
        }
    }


    /**
     * A null or empty query leaves selection and args null and returns every row; otherwise only
     * titles containing the text match. Results are newest first.
     */
    public static List<SubjectEntity> querySubjectHistory(String query) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = null;
        String[] args = null;
        if (!TextUtils.isEmpty(query)) {
            sql = "title like ?";
            args = new String[]{"%" + query + "%"};
        }
        Cursor cursor = db.query("history_subject",
                null, sql, args, null, null
                , "time desc");
        List<SubjectEntity> list = new ArrayList<>();
        try {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    SubjectEntity entity = new SubjectEntity();
                    // A null albumId or time makes parseLong throw; the catch logs it and the rows
                    // read so far are returned.
                    entity.setAlbumId
                            (Long.parseLong(cursor.getString(cursor.getColumnIndex("albumId"))));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entity.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    entity.setHistoryTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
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
     * Same as querySubjectHistory with no title filter.
     */
    public static List<SubjectEntity> loadSubjectHistory() {
        return querySubjectHistory(null);
    }


    /**
     * The IN list comes from toString with the brackets removed, so ["3", "8"] becomes albumId in
     * ( 3, 8 ); elements are placed into the SQL as written and must be numeric ids. A null or
     * empty list does nothing.
     */
    public synchronized static void deleteSubjectHistory(List<String> albumIds) {
        if (albumIds == null || albumIds.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.delete("history_subject", "albumId in ( " +
                albumIds.toString().replace("[", "")
                        .replace("]", "") + " )", null);
    }

}
