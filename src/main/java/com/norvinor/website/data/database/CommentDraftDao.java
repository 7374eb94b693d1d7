/*
 * Stores and reads comment drafts in the comment_draft table through the shared connection from
 * DatabaseManager, keyed by a preference id and a CommentType. Callers read the newest draft for a
 * pair on their own thread, while saves are queued on TaskExecutor. A save inserts a new row when
 * no draft exists yet; otherwise it rewrites the existing row under its current _id. Deletes run
 * on the calling thread.
 */
package com.norvinor.website.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinor.website.data.entity.CommentDraftEntity;
import com.norvinor.website.settings.TaskExecutor;

public class CommentDraftDao {

    /**
     * Saves with a fixed score of 5, for callers that have no score to pass.
     */
    public static void saveDefaultCommentDraft(String preferenceId, CommentType commentType, String content) {
        upsertCommentDraft(preferenceId, commentType, 5, content);
    }

    /**
     * Only the write is queued: the lookup runs on the caller's thread, so the choice between
     * insert and replace is made from the table as it stands at call time.
     */
    public static void upsertCommentDraft(String preferenceId, CommentType commentType, int score, String content) {
        CommentDraftEntity draftEntity = getCommentDraft(preferenceId, commentType);
        if (draftEntity == null) {
            TaskExecutor.getInstance().execute(() -> insertCommentDraft(preferenceId, commentType, score, content));
        } else {
            TaskExecutor.getInstance().execute(() -> replaceCommentDraft(draftEntity.getId(), preferenceId, commentType, score, content));
        }
    }

    /**
     * Returns the most recent draft for the pair, because rows are ordered by time descending and
     * only the first is mapped. Returns null when nothing matches or when the query or the mapping
     * throws; the exception is only printed.
     */
    public static CommentDraftEntity getCommentDraft(String preferenceId, CommentType commentType) {
        CommentDraftEntity result = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DatabaseHelper.TABLE_COMMENT_DRAFT, null, "preference_id = ? and type = ? ", new String[]{preferenceId, commentType.name()}, null, null, "time desc");
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                result = toCommentDraftEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes lock on the class, so inserts, replaces and deletes from this DAO run one at a time.
     * The time column gets the current epoch milliseconds, which getCommentDraft sorts by;
     * comment_id is not set here.
     */
    private synchronized static void insertCommentDraft(String preferenceId, CommentType commentType, int score, String content) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("preference_id", preferenceId);
            values.put("type", commentType.name());
            values.put("score", score);
            values.put("content", content);
            values.put("time", System.currentTimeMillis());
            db.insert(DatabaseHelper.TABLE_COMMENT_DRAFT, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized static void replaceCommentDraft(int commentDraftId, String preferenceId, CommentType commentType, int score, String content) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // REPLACE with an existing _id deletes that row and inserts a new one under the same
            // id, so a column not listed here, such as comment_id, takes its default instead of
            // its old value.
            final String sql = "replace into " + DatabaseHelper.TABLE_COMMENT_DRAFT + " ("
                    + "_id,"
                    + "preference_id,"
                    + "type,"
                    + "score,"
                    + "content,"
                    + "time"
                    + ")values(?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{
                    commentDraftId, preferenceId, commentType.name(), score, content, System.currentTimeMillis()
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter.
     * CommentType.valueOf throws for stored text that matches no constant, and getCommentDraft
     * turns that into a null result.
     */
    private static CommentDraftEntity toCommentDraftEntity(Cursor cursor) throws Exception {
        CommentDraftEntity entity = new CommentDraftEntity();
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setCommentId(cursor.getString(cursor.getColumnIndex("comment_id")));
        entity.setPreferenceId(cursor.getString(cursor.getColumnIndex("preference_id")));
        entity.setType(CommentType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        entity.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
        entity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        return entity;
    }

    /**
     * Removes every draft for the pair, not only the newest. Unlike the save path, it runs on the
     * calling thread and does not catch exceptions.
     */
    public synchronized static void deleteCommentDraft(String preferenceId, CommentType commentType) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.delete(DatabaseHelper.TABLE_COMMENT_DRAFT, "preference_id = ? and type = ? ", new String[]{preferenceId, commentType.name()});
    }
}
