/*
 * Singleton that suggests app names from the AppName table in the SQLite file at DB_PATH, which is
 * opened on the first search. Input containing Chinese is matched against AppName; other input is
 * matched against the Pinyin and FirstLetter columns. Each row scores 2 for a prefix match and 1
 * for a substring match per column; scores are summed per name, and the 20 highest are returned.
 * When no user identifier is stored, rows with NeedLogin other than 0 are excluded.
 */
package com.norvinor.website.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;

import java.util.ArrayList;

public class AppNameSearcher {
	public static final String DB_PATH = "/data"+Environment.getDataDirectory().getAbsolutePath()+"/com.norvinor.market/appname.db";


	private SQLiteDatabase database;
	
	public static AppNameSearcher getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	
	public ArrayList<String> searchAppNames(String name) {
		if(database==null){
			// openOrCreateDatabase creates an empty file if none exists; the query then fails on
			// the missing table, the exception is caught, and an empty list is returned.
			database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		}
		ArrayList<String> appNames = new ArrayList<String>();
        Cursor cursor = null;
		try {
            String NeedLoginQueryString="";
            if(TextUtils.isEmpty(AppPreferences.getUserIdentifier())){
                NeedLoginQueryString=" where NeedLogin = 0 ";
            }
            String sql;
            String[] args;
            if (StringUtils.containsChinese(name)){
                // A prefix match also counts as a substring match, so input "QQ" against a row "QQ
                // Music" scores 2+1=3, while "My QQ" scores 1; cnt>0 drops names that match
                // nowhere.
                String Appname="(case when AppName like ?||'%' then 2 else 0 end)"+
                        "+(case when AppName like '%'||?||'%' then 1 else 0 end)";
                sql = "select * from(select AppName,sum("+//搜索规则这里
                        Appname+
                        ") as cnt from AppName"+NeedLoginQueryString+" group by AppName) as temp where cnt>0 order by cnt desc limit 20";
                // The input is bound as parameters and joined with '%' inside SQL, so any % or _
                // the user types still acts as a LIKE wildcard.
                args = new String[] {name, name};
            }else {
                String Pinyin="(case when Pinyin like ?||'%' then 2 else 0 end)"+
                        "+(case when Pinyin like '%'||?||'%' then 1 else 0 end)";
                String FirstLetter="+(case when FirstLetter like ?||'%' then 2 else 0 end)"+
                        "+(case when FirstLetter like '%'||?||'%' then 1 else 0 end)";
                sql = "select * from(select AppName,sum("+//这里是拼音搜索
                        Pinyin+
                        FirstLetter+
                        ") as cnt from AppName"+NeedLoginQueryString+" group by AppName) as temp where cnt>0 order by cnt desc limit 20";
                // Four placeholders: prefix and substring for Pinyin, then for FirstLetter, giving
                // at most 6 per row.
                args = new String[] {name, name, name, name};
            }
            cursor = database.rawQuery(sql, args);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    String appName = cursor.getString(cursor.getColumnIndex("AppName"));
                    // GROUP BY already makes each name unique; the contains check keeps the list
                    // unique and keeps the order from highest score to lowest.
                    if (!appNames.contains(appName)) {
                        appNames.add(appName);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
			// Any failure is printed, and whatever names were collected so far are returned.
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return appNames;
	}
	
	private AppNameSearcher(){
		
	}
	/**
	 * Resets the field to null so the next search reopens the database file.
	 */
	public void close(){
		if(database!=null){
			database.close();
			database = null;
		}
	}
	/**
	 * The holder class is initialised on the first getInstance call, which creates the single
	 * instance lazily under the JVM's class-initialisation locking.
	 */
	private static class InstanceHolder{
		static final AppNameSearcher INSTANCE = new AppNameSearcher();
	}
}
