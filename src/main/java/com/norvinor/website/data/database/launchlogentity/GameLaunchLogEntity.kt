/*
 * Defines the Room row of the game launch log table, one row per game id. It holds display data,
 * download data, simulator settings and the first and latest launch times, and GameLaunchLogDao
 * fills it and merges it into stored rows.
 */
package com.norvinor.website.data.database.launchlogentity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "game_launch_log_table")
class GameLaunchLogEntity {
    @PrimaryKey
    @ColumnInfo(name = "game_id")
    var gameId: Long? = 0L

    @ColumnInfo(name = "game_name")
    var gameName: String? = ""

    @ColumnInfo(name = "game_icon")
    var gameIcon: String? = ""

    @ColumnInfo(name = "game_class_type")
    var gameClassType: Int? = 0

    @ColumnInfo(name = "game_class_id")
    var gameClassId: Int? = 0

    @ColumnInfo(name = "h5_game_id")
    var h5GameId: Long? = 0L

    @ColumnInfo(name = "game_package_name")
    var gamePackageName: String? = ""

    @ColumnInfo(name = "game_version_code")
    var gameVersionCode: Long? = 0L

    @ColumnInfo(name = "game_version_name")
    var gameVersionName: String? = ""

    @ColumnInfo(name = "support_sdk_version")
    var supportSdkVersion: Long? = 0L

    @ColumnInfo(name = "file_size")
    var fileSize: Long? = 0L

    @ColumnInfo(name = "md5")
    var md5: String? = ""

    @ColumnInfo(name = "file_link")
    var fileLink: String? = ""

    /**
     * Unlike the other text columns, this one defaults to null rather than an empty string.
     */
    @ColumnInfo(name = "net_disk_link")
    var netDiskLink: String? = null

    /**
     * None of the GameLaunchLogDao record methods set the simulator columns, so the rows they
     * create keep these defaults.
     */
    @ColumnInfo(name = "simulator_type")
    var simulatorType: Int? = 0

    @ColumnInfo(name = "simulator_package_name")
    var simulatorPackageName: String? = ""

    @ColumnInfo(name = "simulator_game_name")
    var simulatorGameName: String? = ""

    @ColumnInfo(name = "simulator_launch_path")
    var simulatorLaunchPath: String? = ""

    @ColumnInfo(name = "simulator_cheat")
    var simulatorCheat: String? = ""

    /**
     * Set when the row is first inserted, or on a later merge while it is still null or 0;
     * GameLaunchLogDao deletes the rows with the smallest values when it trims.
     */
    @ColumnInfo(name = "first_launch_time")
    var firstLaunchTime: Long? = 0L

    /**
     * Updated on every merge; getAllLogs and getLogsSorted order rows by this time.
     */
    @ColumnInfo(name = "launch_time")
    var launchTime: Long? = 0L

    override fun toString(): String {
        return "GameLaunchLogEntity(gameId=$gameId, gameName=$gameName, gameIcon=$gameIcon, gameClassType=$gameClassType, gameClassId=$gameClassId, h5GameId=$h5GameId, gamePackageName=$gamePackageName, gameVersionCode=$gameVersionCode, gameVersionName=$gameVersionName, supportSdkVersion=$supportSdkVersion, fileSize=$fileSize, md5=$md5, fileLink=$fileLink, netDiskLink=$netDiskLink, simulatorType=$simulatorType, simulatorPackageName=$simulatorPackageName, simulatorGameName=$simulatorGameName, simulatorLaunchPath=$simulatorLaunchPath, simulatorCheat=$simulatorCheat, firstLaunchTime=$firstLaunchTime, launchTime=$launchTime)"
    }
}
