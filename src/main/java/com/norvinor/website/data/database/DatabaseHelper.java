/*
 * Defines the SQLite schema for the app's local tables: downloads, favourites, suggestion and
 * dismissal records, navigation bars, browsing history and drafts. It builds or migrates that
 * schema through SQLiteOpenHelper. A new install gets the version-18 schema from onCreate, whose
 * create statements already contain every column that the ALTER statements add later. An existing
 * database runs onUpgrade instead, which applies, in ascending order, each migration step whose
 * version is above the stored one.
 */
package com.norvinor.website.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "aiwu.db";//数据库名
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Each raise
     * needs a matching block in onUpgrade and the same change folded into the create statements
     * that onCreate runs.
     */
    private static final int DATABASE_VERSION = 18;//数据库版本

    public static final String TABLE_DOWNLOAD = "download";//下载表
    /**
     * Already includes class_id, version, unzipsize, md5, threaddownload, rom_name, cheat and
     * unzip_file_name, so a fresh install never needs the download ALTER steps below.
     */
    private static final String SQL_CREATE_DOWNLOAD = "CREATE TABLE download(_id INTEGER PRIMARY KEY AUTOINCREMENT,appid LONG,icon TEXT,title TEXT,totalsize LONG,filelink TEXT,data_size LONG,filedata TEXT,timestamp LONG,zip_status INTEGER,cn INTEGER,package_name TEXT,class_id LONG,version_code INTEGER,cancel_zip INTEGER,status INTEGER,version TEXT,unzipsize LONG,md5 TEXT,threaddownload TEXT,rom_name TEXT,cheat TEXT,unzip_file_name TEXT)";

    public static final String TABLE_FAV = "fav";//收藏表
    private static final String SQL_CREATE_FAV = "CREATE TABLE fav(_id INTEGER PRIMARY KEY AUTOINCREMENT,appid LONG,icon TEXT,title TEXT,totalsize LONG,filelink TEXT,data_size LONG,filedata TEXT,style TEXT,sdk_version INTEGER,cn INTEGER,version_code INTEGER,class_id LONG,file_name TEXT,netdisk TEXT,netsize LONG,package_name TEXT)";

    /**
     * Each ALTER adds one column and fails if that column already exists, which is why all of them
     * run only from version-gated blocks in onUpgrade.
     */
    private static final String SQL_DOWNLOAD_CLASSID = "ALTER TABLE download ADD class_id LONG";
    private static final String SQL_FAV_CLASSID = "ALTER TABLE fav ADD class_id LONG";
    private static final String SQL_FAV_FILE_NAME = "ALTER TABLE fav ADD file_name TEXT";
    private static final String SQL_FAV_NETDISK = "ALTER TABLE fav ADD netdisk TEXT";
    private static final String SQL_FAV_NETSIZE = "ALTER TABLE fav ADD netsize LONG";
    private static final String SQL_DOWNLOAD_VERSION = "ALTER TABLE download ADD version TEXT";
    private static final String SQL_DOWNLOAD_UNZIPSIZE = "ALTER TABLE download ADD unzipsize LONG";
    private static final String SQL_DOWNLOAD_MD5 = "ALTER TABLE download ADD md5 TEXT";
    private static final String SQL_DOWNLOAD_THREADDOWNLOAD = "ALTER TABLE download ADD threaddownload TEXT";
    private static final String SQL_DOWNLOAD_ADD_ROM_NAME = "ALTER TABLE download ADD rom_name TEXT";
    private static final String SQL_DOWNLOAD_ADD_CHEAT = "ALTER TABLE download ADD cheat TEXT";
    private static final String SQL_DOWNLOAD_ADD_UNZIP_FILE_NAME = "ALTER TABLE download ADD unzip_file_name TEXT";


    public static final String TABLE_SUGGEST = "suggest";//推荐记录表
    public static final String TABLE_DISAGREE = "disagree";//点击不喜欢或忽略更新记录表
    /**
     * Both tables share one layout: an item id plus an integer type, with no uniqueness constraint
     * on the pair.
     */
    private static final String SQL_CREATE_SUGGEST = "CREATE TABLE suggest(_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,type INTEGER)";
    private static final String SQL_CREATE_DISAGREE = "CREATE TABLE disagree(_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,type INTEGER)";


    public static final String TABLE_NAVIGATIONBAR = "navigationbar";//导航表
    private static final String SQL_CREATE_NAVIGAION = "create table if not exists navigationbar(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , orderId INTEGER , selected SELECTED)";

    public static final String TABLE_NEW_NAVIGATIONBAR = "new_navigationbar";//导航表
    /**
     * Already contains paramarray, which the version-9 upgrade step relies on when it checks
     * before altering.
     */
    private static final String SQL_CREATE_NEW_NAVIGAION = "create table if not exists new_navigationbar(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT , icon TEXT , param TEXT , paramarray TEXT , jumpType INTEGER , name TEXT , orderId INTEGER , selected SELECTED)";

    private static final String SQL_NAVIGATION_PARAMARRAY = "ALTER TABLE new_navigationbar ADD paramarray TEXT";

    public static final String TABLE_NEWFAV = "newfav";//新收藏表
    private static final String SQL_CREATE_NEWFAV = "CREATE TABLE newfav(_id INTEGER PRIMARY KEY AUTOINCREMENT,appid LONG,ftype INTEGER)";

    public static final String TABLE_HISTORY_GAME = "history_game";//游戏浏览历史表
    /**
     * The history tables key on the item id text, so each can hold only one row per item.
     */
    private static final String SQL_CREATE_HISTORY_GAME = "create table if not exists history_game(appId TEXT PRIMARY KEY, icon TEXT , cover TEXT , video TEXT , title TEXT , tag TEXT , categoryName TEXT , appsynopsis TEXT , fileLink TEXT , fileSize TEXT , zipSize TEXT , versionName TEXT , versionCode TEXT , packageName TEXT , style INTEGER , time TEXT , MD5 TEXT )";

    public static final String TABLE_HISTORY_SUBJECT = "history_subject";//专题浏览历史表
    private static final String SQL_CREATE_HISTORY_SUBJECT = "create table if not exists history_subject(albumId TEXT PRIMARY KEY, cover TEXT , title TEXT , time TEXT ) ";

    public static final String TABLE_TOPIC_DRAFT = "topic_draft";//话题草稿表
    private static final String SQL_CREATE_TOPIC_DRAFT = "create table if not exists topic_draft(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT , content TEXT , time LONG ) ";

    public static final String TABLE_COMMENT_DRAFT = "comment_draft";//评论草稿表
    /**
     * Nothing makes preference_id and type unique, so several drafts can share a pair;
     * CommentDraftDao reads the newest by time.
     */
    private static final String SQL_CREATE_COMMENT_DRAFT = "create table if not exists comment_draft(_id INTEGER PRIMARY KEY AUTOINCREMENT,comment_id TEXT, preference_id TEXT, type TEXT, content TEXT, score INTEGER , time LONG ) ";

    /**
     * Passing null as the factory uses the default cursors. The file is only opened when a
     * database is first requested, as DatabaseManager does.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 检查是否存在该列
     *
     * @param db        这个就表示数据库了
     * @param tableName 表名
     * @param column    列名
     * @return 是否存在
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //只查询列信息，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // LIMIT 0 fetches no rows, but the cursor still carries the column names, so an index
            // of -1 means the column is absent. A missing table throws and leaves the result
            // false.
            result = cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only for a database that has no version yet, and
        // onUpgrade is not run for it afterwards, so every table has to be created here.
        db.execSQL(SQL_CREATE_DOWNLOAD);
        db.execSQL(SQL_CREATE_FAV);
        db.execSQL(SQL_CREATE_SUGGEST);
        db.execSQL(SQL_CREATE_NAVIGAION);
        db.execSQL(SQL_CREATE_NEW_NAVIGAION);
        db.execSQL(SQL_CREATE_NEWFAV);
        db.execSQL(SQL_CREATE_HISTORY_GAME);
        db.execSQL(SQL_CREATE_HISTORY_SUBJECT);
        db.execSQL(SQL_CREATE_DISAGREE);
        db.execSQL(SQL_CREATE_TOPIC_DRAFT);
        db.execSQL(SQL_CREATE_COMMENT_DRAFT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative and ordered: a database at version 10 runs the blocks for 11, 12,
        // 13, 14, 16, 17 and 18 in that sequence. No block is gated on 15, so a version-15
        // database goes straight to the below-16 block.
        if (oldVersion < 2) {
            db.execSQL(SQL_DOWNLOAD_CLASSID);
            db.execSQL(SQL_FAV_CLASSID);
        }
        if (oldVersion < 3) {
            db.execSQL(SQL_FAV_FILE_NAME);
            db.execSQL(SQL_FAV_NETDISK);
            db.execSQL(SQL_FAV_NETSIZE);
        }
        if (oldVersion < 4) {
            // The navigation, history and draft tables are created with IF NOT EXISTS, so
            // repeating those steps causes no error; the newfav and disagree statements lack that
            // clause.
            db.execSQL(SQL_CREATE_NAVIGAION);
        }
        if (oldVersion < 5) {
            db.execSQL(SQL_DOWNLOAD_VERSION);
        }
        if (oldVersion < 6) {
            db.execSQL(SQL_CREATE_NEW_NAVIGAION);
        }
        if (oldVersion < 7) {
            db.execSQL(SQL_DOWNLOAD_UNZIPSIZE);
        }
        if (oldVersion < 8) {
            db.execSQL(SQL_CREATE_NEWFAV);
        }
        if (oldVersion < 9) {
            // This is the one step that checks for its column first. For example, a database below
            // 6 gets new_navigationbar with paramarray from the version-6 step, so running the
            // ALTER here would fail.
            if (!checkColumnExist(db, TABLE_NEW_NAVIGATIONBAR, "paramarray")) {
                db.execSQL(SQL_NAVIGATION_PARAMARRAY);
            }
        }
        if (oldVersion < 10) {
            db.execSQL(SQL_CREATE_HISTORY_GAME);
            db.execSQL(SQL_CREATE_HISTORY_SUBJECT);
        }
        if (oldVersion < 11) {
            db.execSQL(SQL_DOWNLOAD_MD5);
        }
        if (oldVersion < 12) {
            db.execSQL(SQL_DOWNLOAD_THREADDOWNLOAD);
        }
        if (oldVersion < 13) {
            db.execSQL(SQL_CREATE_DISAGREE);
        }
        if (oldVersion < 14) {
            db.execSQL(SQL_CREATE_TOPIC_DRAFT);
        }
        if (oldVersion < 16) {
            db.execSQL(SQL_CREATE_COMMENT_DRAFT);
        }
        // Databases below 17 gain rom_name and cheat here, and then unzip_file_name in the next
        // block; databases at exactly 17 gain only unzip_file_name.
        if (oldVersion < 17) {
            db.execSQL(SQL_DOWNLOAD_ADD_ROM_NAME);
            db.execSQL(SQL_DOWNLOAD_ADD_CHEAT);
        }
        if (oldVersion < 18) {
            db.execSQL(SQL_DOWNLOAD_ADD_UNZIP_FILE_NAME);
        }
    }
}
