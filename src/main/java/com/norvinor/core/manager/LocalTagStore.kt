/*
 * Persists user ids, an image host, boolean flags and tag data in SharedPreferences. Tag data is
 * split by the isSex switch, which appends "1" or "0" to each key or file name, so every tag store
 * exists twice. Category tags live in one file keyed by type id, and history entries in another
 * file keyed by tag id, stored as JSON via JsonUtil. Saving a history entry first reads the stored
 * one so its view count carries over, and getHistoryEntities parses everything back and sorts it
 * with the two comparators.
 */
package com.norvinor.core.manager

import android.content.Context
import android.text.TextUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.graphics2.SharedPrefs
import java.util.Collections

class LocalTagStore {
    companion object Storage {
        private const val IMAGE_HOST = "iamge_host"
        private const val DECRYPTION_USER_ID = "user_id_with_decryption"
        private const val USER_ID_KEY = "user_id"
        private const val TAG_MINE_KEY = "local.tag.mine.key"
        private const val TAG_FILE_NAME = "local.tag.cate.xml.name"
        private const val TAG_HISTORY_FILE_NAME = "local.tag.history.xml.name"

        /**
         * 图片域名
         */
        fun getImageHost(context: Context): String {
            // Falls back to the built-in host when the key is missing or no preferences object is
            // returned.
            return SharedPrefs.getDefaultPreferences(context)?.getString(
                IMAGE_HOST,
                "https://img.example"
            )
                ?: "https://img.example"
        }

        /**
         * Empty string when no decrypted id has been saved.
         */
        fun getUserIdWithDecryption(context: Context): String {
            return SharedPrefs.getDefaultPreferences(context)?.getString(
                DECRYPTION_USER_ID,
                ""
            )
                ?: ""
        }

        fun setUserIdWithDecryption(context: Context, userId: String?) {
            SharedPrefs.getDefaultPreferences(context)?.edit()?.apply {
                putString(DECRYPTION_USER_ID, userId)
                apply()
            }
        }

        fun getUserId(context: Context): String? {
            // Returns "" when unset; null only when no preferences object is returned.
            return SharedPrefs.getDefaultPreferences(context)?.getString(USER_ID_KEY, "")
        }

        fun setUserId(context: Context, userId: String?) {
            SharedPrefs.getDefaultPreferences(context)?.edit()?.apply {
                putString(USER_ID_KEY, userId)
                apply()
            }
            // A null, empty or "0" id also blanks the decrypted id, so the two stay in step.
            if (TextUtils.isEmpty(userId) || userId == "0") {
                setUserIdWithDecryption(context, "")
            }
        }

        /**
         * 我的
         */
        fun saveMineTag(context: Context, tagJson: String, isSex: Boolean) {
            SharedPrefs.getDefaultPreferences(context)?.edit()?.apply {
                putString(TAG_MINE_KEY + if (isSex) "1" else "0", tagJson)
                apply()
            }
        }

        fun getMineTag(context: Context, isSex: Boolean): String {
            return SharedPrefs.getDefaultPreferences(context)
                ?.getString(TAG_MINE_KEY + if (isSex) "1" else "0", "") ?: ""
        }

        /**
         * tag 分类
         */
        fun saveCategoryTag(context: Context, typeId: String, tagJson: String, isSex: Boolean) {
            // Each type id is one key in the file, so saving the same type id again replaces its
            // JSON.
            SharedPrefs.getPreferences(context, TAG_FILE_NAME + if (isSex) "1" else "0")
                ?.edit()?.apply {
                    putString(typeId, tagJson)
                    apply()
                }
        }

        fun getCategoryTags(context: Context, isSex: Boolean): MutableList<String> {
            val result = mutableListOf<String>()
            SharedPrefs.getPreferences(context, TAG_FILE_NAME + if (isSex) "1" else "0")?.apply {
                // getAll gives a map with no defined order, so the returned list order is not
                // fixed.
                val all = all
                val set: Set<MutableMap.MutableEntry<String, *>> = all.entries

                set.forEach {
                    val value = it.value
                    if (value != null) {
                        result.add(value as String)
                    }
                }
            }
            return result
        }

        /**
         * tag 历史
         */
        fun saveHistoryTag(context: Context, tagId: String, tagJson: String, isSex: Boolean) {
            SharedPrefs.getPreferences(context, TAG_HISTORY_FILE_NAME + if (isSex) "1" else "0")
                ?.edit()
                ?.apply {
                    // The stored entry is read first so the view count carries over; a new entity
                    // starts at 0 and is saved with 1.
                    var historyEntity = getHistoryEntity(context, tagId, isSex)
                    if (historyEntity == null) {
                        historyEntity = HistoryEntity()
                    }
                    historyEntity.addDate = System.currentTimeMillis()

                    val seeCount = historyEntity.seeCount
                    // A parsed entry whose count is null keeps a null count rather than restarting
                    // at 1.
                    historyEntity.seeCount = if (seeCount != null) {
                        seeCount.plus(1)
                    } else null
                    historyEntity.content = tagJson
                    // The id is not written here; getHistoryEntities rebuilds it from the key.
                    putString(tagId, JsonUtil.toJsonString(historyEntity))
                    apply()
                }
        }

        fun updateHistoryEntity(
            context: Context,
            tagId: String,
            historyEntity: HistoryEntity,
            isSex: Boolean
        ) {
            SharedPrefs.getPreferences(context, TAG_HISTORY_FILE_NAME + if (isSex) "1" else "0")
                ?.edit()
                ?.apply {
                    // Moves the entry from its old key to tagId; the editor applies removals
                    // before puts, so when the old id equals tagId the rewritten entry is still
                    // kept.
                    remove(historyEntity.id)
                    historyEntity.id = tagId
                    putString(tagId, JsonUtil.toJsonString(historyEntity))
                    apply()
                }
        }

        private fun getHistoryEntity(
            context: Context,
            key: String?,
            isSex: Boolean
        ): HistoryEntity? {
            val result = SharedPrefs.getPreferences(
                context,
                TAG_HISTORY_FILE_NAME + if (isSex) "1" else "0"
            )?.getString(key, null)

            // Null when the key is missing or the JSON does not parse.
            return result?.run {
                return@run JsonUtil.parseObject(this, HistoryEntity::class.java)
            }
        }

        fun getHistoryEntities(context: Context, isSex: Boolean): MutableList<HistoryEntity> {
            val result = mutableListOf<HistoryEntity>()
            SharedPrefs.getPreferences(context, TAG_HISTORY_FILE_NAME + if (isSex) "1" else "0")
                ?.apply {
                    all.entries.forEach {
                        val value = it.value
                        if (value != null) {
                            val fromJson =
                                JsonUtil.parseObject(value as String, HistoryEntity::class.java)
                            if (fromJson != null) {
                                // The id comes from the preference key, not from the stored JSON.
                                fromJson.id = it.key
                                result.add(fromJson)
                            }
                        }
                    }
                }

            if (result.size > 1)
                // Collections.sort is stable, so after the second sort the list runs newest first
                // and ties on addDate keep the higher view count first.
                Collections.sort(result, SeeCountComparator())
            if (result.size > 1)
                Collections.sort(result, AddDateComparator())
            return result

        }

        fun getFlag(context: Context, flagName: String?): Boolean {
            // A flag that was never set reads as false.
            return SharedPrefs.getDefaultPreferences(context)?.getBoolean(flagName, false) ?: false
        }

        fun setFlag(context: Context, flagName: String?, flagValue: Boolean) {
            SharedPrefs.getDefaultPreferences(context)?.edit()?.apply {
                putBoolean(flagName, flagValue)
                apply()
            }
        }
    }

    class SeeCountComparator : Comparator<HistoryEntity> {
        override fun compare(o1: HistoryEntity, o2: HistoryEntity): Int {
            // Arguments are swapped for descending order; compareValues ranks null lowest, so null
            // counts sort last.
            return compareValues(o2.seeCount, o1.seeCount)
        }
    }

    class AddDateComparator : Comparator<HistoryEntity> {
        override fun compare(o1: HistoryEntity, o2: HistoryEntity): Int {
            // Same swap for descending dates, with null dates sorted last.
            return compareValues(o2.addDate, o1.addDate)
        }
    }
}
