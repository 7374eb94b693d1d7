/*
 * Stores emulator game imports as JSON in two preference files. One file holds a single pending
 * import under a fixed key; the other holds finished imports keyed by target path. A pending
 * import is saved, later read back, and then cleared. Finished imports are added with saveImport,
 * listed with loadImportList, and removed, together with their unzipped file, through
 * removeImport.
 */
package com.norvinor.website.settings

import android.content.Context
import com.norvinor.core.graphics2.SharedPrefs
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.data.entity.EmuGameImportEntity
import com.norvinor.website.util.JsonUtil
import java.io.File

class LocalEmuGameStore {

    companion object {

        private const val SHARE_PREFERENCE_NAME = "share_preference_name_local_emu_game_handle"
        private const val SHARE_PREFERENCE_NAME_LIST =
            "share_preference_name_local_emu_game_list"
        private const val SHARE_PREFERENCE_KEY = "share_preference_name_local_emu_game_handle_key"

        fun savePendingImport(context: Context, value: EmuGameImportEntity) {
            SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME)
                ?.edit()
                ?.putString(SHARE_PREFERENCE_KEY, JsonUtil.toJsonString(value))
                ?.apply()
        }

        fun takePendingImport(context: Context): EmuGameImportEntity? {
            val preferences = SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME)
            // Reading leaves the stored entry in place; clearPendingImport is what removes it.
            val json = preferences?.getString(SHARE_PREFERENCE_KEY, "")
            if (json != null) {
                return JsonUtil.parseObject(json, EmuGameImportEntity::class.java)
            } else {
                preferences?.edit()?.remove(SHARE_PREFERENCE_KEY)?.apply()
            }
            return null
        }

        fun clearPendingImport(context: Context) {
            val preferences = SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME)
            // clear empties the whole pending-import file, not only the single key.
            preferences?.edit()?.clear()?.apply()
        }

        fun saveImport(context: Context, importEntity: EmuGameImportEntity) {
            SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME_LIST)
                ?.edit()
                ?.putString(importEntity.targetPath, JsonUtil.toJsonString(importEntity))
                ?.apply()
        }

        fun removeImport(context: Context, downloadEntity: DownloadEntity) {
            // unzipFileName is used as the key, so it must equal the targetPath used when saving,
            // or the entry stays; when it is null, nothing happens.
            val path = downloadEntity.unzipFileName ?: return
            SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME_LIST)
                ?.edit()
                ?.remove(path)
                ?.apply()
            val targetFile = File(path)
            if (targetFile.exists()) {
                targetFile.delete()
                // The parent directory is also deleted, but File.delete on a directory succeeds
                // only when it is empty.
                targetFile.parentFile?.delete()
            }
        }

        fun loadImportList(context: Context?): List<EmuGameImportEntity> {
            val list = ArrayList<EmuGameImportEntity>()
            if (context == null) {
                return list
            }
            SharedPrefs.getPreferences(context, SHARE_PREFERENCE_NAME_LIST)
                ?.all
                ?.values
                ?.forEach {
                    // Values are cast as the JSON strings saveImport writes, and the list follows
                    // the map's order, not the save order.
                    val value = it as String?
                    if (value != null) {
                        val entity = JsonUtil.parseObject(value, EmuGameImportEntity::class.java)
                        list.add(entity)
                    }
                }
            return list
        }

    }
}
