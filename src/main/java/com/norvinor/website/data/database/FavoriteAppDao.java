/*
 * Loads every row from the favorites URI declared in FavoriteContract and maps each into an
 * AppEntity, on the caller's thread. Favorite writes go through FavoriteDao, which works on a
 * different URI.
 */
package com.norvinor.website.data.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.norvinor.website.data.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAppDao {

    /**
     * Returns an empty list when the provider gives back no cursor; otherwise one entity per row,
     * in the order the provider returns them, after which the cursor is closed.
     */
    public static List<AppEntity> loadFavoriteApps(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(FavoriteContract.favoriteUri,
                null,
                null,
                null,
                null);
        List<AppEntity> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // The loop ends once moveToNext advances past the last row and the position equals the
            // count.
            while (cursor.getPosition() < cursor.getCount()) {
                AppEntity entity = new AppEntity();
                entity.setAppId(cursor.getLong(cursor.getColumnIndex("appid")));
                entity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
                entity.setFileLink(cursor.getString(cursor.getColumnIndex("filelink")));
                entity.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
                entity.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                entity.setCN(cursor.getInt(cursor.getColumnIndex("cn")));
                // The stored style column is carried into the entity's tag field.
                entity.setTag(cursor.getString(cursor.getColumnIndex("style")));
                entity.setSdkVersion(cursor.getInt(cursor.getColumnIndex("sdk_version")));
                entity.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
                entity.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                entity.setNetDisk(cursor.getString(cursor.getColumnIndex("netdisk")));
                list.add(entity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


}
