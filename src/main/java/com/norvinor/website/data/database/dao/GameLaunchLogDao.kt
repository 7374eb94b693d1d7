/*
 * Records game launches from H5 games, app entries and gift entries in one log table keyed by game
 * id, and keeps at most 100 rows. Each record method builds a fresh entity, stamps it with the
 * current time and passes it to mergeLog. mergeLog either inserts the entity with its first launch
 * time set, or folds its set values into the stored row. Each new insert then trims the table,
 * deleting the rows with the earliest first launch time. The gift path first reads the app name
 * and version of the installed package through PackageManager.
 */
package com.norvinor.website.data.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.GiftEntity
import com.norvinor.website.main.data.GameTypeEnum

@Dao
abstract class GameLaunchLogDao {
    companion object {
        /**
         * Cap on stored rows; trimLogs deletes only the excess, so with 103 rows it removes the 3
         * with the earliest first launch time.
         */
        private const val MAX_LAUNCH_LOG_COUNT = 100
    }

    /**
     * REPLACE lets mergeLog write an updated row back under the same game id instead of failing on
     * the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLog(log: GameLaunchLogEntity)

    @Query("SELECT * FROM game_launch_log_table WHERE game_id = :gameId LIMIT 1")
    abstract fun getLogByGameId(gameId: Long): GameLaunchLogEntity?

    @Query("SELECT * FROM game_launch_log_table ORDER BY launch_time ASC")
    abstract fun getAllLogs(): List<GameLaunchLogEntity>

    /**
     * Removes the count rows with the smallest first_launch_time; trimLogs only ever passes a
     * positive count, and the query does not fix which rows go when times tie.
     */
    @Query("DELETE FROM game_launch_log_table WHERE game_id IN (SELECT game_id FROM game_launch_log_table ORDER BY first_launch_time ASC LIMIT :count)")
    abstract fun deleteOldestLogs(count: Int)

    @Query("SELECT * FROM game_launch_log_table ORDER BY launch_time DESC")
    abstract fun getLogsSorted(desc: Boolean): MutableList<GameLaunchLogEntity>

    @Query("SELECT COUNT(*) FROM game_launch_log_table")
    abstract fun countLogs(): Int

    /**
     * A null package name matches no row, because an SQL equality test against NULL is never true.
     */
    @Query("DELETE FROM game_launch_log_table WHERE game_package_name = :packageName")
    abstract fun deleteLogsByPackage(packageName: String?)

    /**
     * Sets the time on every row with this package name, which can be more than one row because
     * the key is the game id.
     */
    @Query("UPDATE game_launch_log_table SET launch_time = :launchTime WHERE game_package_name = :packageName")
    abstract fun updateLaunchTime(packageName: String?, launchTime: Long)

    // Inserts a new log, or updates the stored one with every value of the new log that is set
    private fun mergeLog(log: GameLaunchLogEntity) {
        // A missing game id is treated as 0, so all such logs share one row.
        val gameId: Long = log.gameId ?: 0L
        val existing = getLogByGameId(gameId)

        if (existing == null) {
            // A new row starts with its first and latest launch times equal.
            log.firstLaunchTime = log.launchTime
            insertLog(log)
            // Trimming follows only an insert, because an update never adds a row.
            trimLogs()
            return
        }

        existing.launchTime = log.launchTime
        // A stored row whose first launch time is null or 0 takes the current launch time as its
        // first one.
        if ((existing.firstLaunchTime ?: 0L) <= 0L) {
            existing.firstLaunchTime = log.launchTime
        }
        // Only non-empty strings and positive numbers overwrite stored values, so a sparse log
        // keeps what is stored. For example, an H5 launch has no package name, so the stored
        // package name stays.
        if (!log.gamePackageName.isNullOrEmpty()) {
            existing.gamePackageName = log.gamePackageName
        }
        if (!log.gameIcon.isNullOrEmpty()) {
            existing.gameIcon = log.gameIcon
        }
        if (!log.gameName.isNullOrEmpty()) {
            existing.gameName = log.gameName
        }
        if ((log.gameVersionCode ?: 0L) > 0L) {
            existing.gameVersionCode = log.gameVersionCode
        }
        if (!log.gameVersionName.isNullOrEmpty()) {
            existing.gameVersionName = log.gameVersionName
        }
        if ((log.supportSdkVersion ?: 0L) > 0L) {
            existing.supportSdkVersion = log.supportSdkVersion
        }
        if ((log.fileSize ?: 0L) > 0L) {
            existing.fileSize = log.fileSize
        }
        if (!log.md5.isNullOrEmpty()) {
            existing.md5 = log.md5
        }
        if (!log.fileLink.isNullOrEmpty()) {
            existing.fileLink = log.fileLink
        }
        if (!log.netDiskLink.isNullOrEmpty()) {
            existing.netDiskLink = log.netDiskLink
        }
        // Class type, class id and H5 id are not copied here, so the stored values stay; the row
        // is written back under its unchanged game id.
        insertLog(existing)
    }

    private fun trimLogs() {
        val total: Int = countLogs()
        if (total > MAX_LAUNCH_LOG_COUNT) {
            deleteOldestLogs(total - MAX_LAUNCH_LOG_COUNT)
        }
    }

    fun recordH5Launch(gameId: Long, h5GameId: Long, gameName: String, gameIcon: String?) {
        val log = GameLaunchLogEntity()
        log.gameId = gameId
        log.gameClassType = GameTypeEnum.H5_GAME.gameTypeCode
        log.h5GameId = h5GameId
        log.gameName = gameName
        log.gameIcon = gameIcon
        log.launchTime = System.currentTimeMillis()
        mergeLog(log)
    }

    fun recordAppLaunch(appEntity: AppEntity) {
        val log = GameLaunchLogEntity()
        log.gameId = appEntity.appId
        log.gameClassType = appEntity.getGameClassType()
        log.h5GameId = appEntity.getH5GameId()
        log.gameName = appEntity.getTitle()
        log.gamePackageName = appEntity.getPackageName()
        // Converts the class id with toInt, and the version code and SDK version with toLong, to
        // match the entity's column types.
        log.gameClassId = appEntity.getClassId().toInt()
        log.gameIcon = appEntity.getIcon()
        log.gameVersionCode = appEntity.getVersionCode().toLong()
        log.gameVersionName = appEntity.getmVersionName()
        log.supportSdkVersion = appEntity.getSdkVersion().toLong()
        log.fileSize = appEntity.getSize()
        log.md5 = appEntity.getMD5()
        log.fileLink = appEntity.getFileLink()
        log.netDiskLink = appEntity.getNetDisk()
        log.launchTime = System.currentTimeMillis()
        mergeLog(log)
    }

    fun recordGiftLaunch(context: Context, giftEntity: GiftEntity) {
        val log = GameLaunchLogEntity()
        log.gameId = giftEntity.getmAppId().toLong()
        log.gameClassType = giftEntity.getGameClassType()
        log.h5GameId = giftEntity.getH5GameId()
        log.gamePackageName = giftEntity.getPackageName()
        log.launchTime = System.currentTimeMillis()
        // Fills the name and version from the installed package before the merge, so these values
        // can update the stored row.
        fillPackageInfo(context, log)
        mergeLog(log)
    }

    private fun fillPackageInfo(context: Context, log: GameLaunchLogEntity) {
        try {
            // Without a package name nothing is looked up, and the log keeps its default name and
            // version.
            val packageName = log.gamePackageName ?: return
            val packageManager = context.packageManager

            // A lookup failure, such as the NameNotFoundException thrown for a package that is not
            // installed, is caught below and keeps any fields already set.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.let {
                log.gameName = packageManager.getApplicationLabel(it).toString()
            }

            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            if (packageInfo != null) {
                // Android P and later give the full long version code; older releases only have
                // the int versionCode.
                log.gameVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
                log.gameVersionName = packageInfo.versionName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the package manager finds the package, and false on NameNotFoundException
     * or any other exception.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
