/*
 * Holds one app or game entry of a module, mapped by fastjson from capitalized JSON keys. Every
 * field, including counts, scores, sizes and version codes, is a String that defaults to empty, so
 * any numeric parsing is left to the code that reads it.
 */
package com.norvinor.website.main.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * Field names do not follow the JSON keys: AppId fills gameId while GameId fills h5GameId, Title
 * fills gameName, and Version fills gameSubtitle, whereas versionName comes from VersionName.
 */
class ModuleStyleItemEntity : Serializable {
    /**
     * 游戏（应用ID）
     */
    @JSONField(name = "AppId")
    var gameId = ""

    /**
     * 游戏名称
     */
    @JSONField(name = "Title")
    var gameName = ""

    /**
     * 游戏分区类型
     */
    @JSONField(name = "ClassType")
    var gameType = ""

    /**
     * 游戏子名称
     */
    @JSONField(name = "Version")
    var gameSubtitle = ""

    /**
     * 游戏图标
     */
    @JSONField(name = "Icon")
    var icon = ""

    /**
     * 游戏标签
     */
    @JSONField(name = "Tag")
    var tag = ""

    /**
     * 游戏下载链接
     */
    @JSONField(name = "FileLink")
    var fileLink = ""

    /**
     * 文件大小
     */
    @JSONField(name = "FileSize")
    var fileSize = ""

    /**
     * Md5值
     */
    @JSONField(name = "MD5")
    var md5 = ""

    /**
     * 包名
     */
    @JSONField(name = "PackageName")
    var packageName = ""

    /**
     * 版本号
     */
    @JSONField(name = "VersionCode")
    var versionCode = ""

    /**
     * 版本名称
     */
    @JSONField(name = "VersionName")
    var versionName = ""

    /**
     * 最小Sdk版本
     */
    @JSONField(name = "SdkVersion")
    var sdkVersion = ""

    /**
     * 最大Sdk版本
     */
    @JSONField(name = "MaxSdkVersion")
    var maxSdkVersion = ""

    /**
     * 网盘链接
     */
    @JSONField(name = "NetDisk")
    var netDisk = ""

    /**
     * 文件解压后大小
     */
    @JSONField(name = "UnzipSize")
    var unZipFileSize = ""

    /**
     * Mapped from the CN key; like every field here, it stays an empty string when the key is
     * absent.
     */
    @JSONField(name = "CN")
    var cn = ""

    /**
     * ClassId
     */
    @JSONField(name = "ClassId")
    var classId = ""

    /**
     * 海报
     */
    @JSONField(name = "Cover")
    var cover = ""

    /**
     * 游戏简介
     */
    @JSONField(name = "AppSynopsis")
    var description = ""

    /**
     * 游戏关注数
     */
    @JSONField(name = "FollowCount")
    var followerCountString = ""

    /**
     * 游戏评分
     */
    @JSONField(name = "AppScore")
    var scoreString = ""

    /**
     * 游戏视频
     */
    @JSONField(name = "Video")
    var video = ""

    /**
     * H5游戏ID
     */
    @JSONField(name = "GameId")
    var h5GameId = ""

    /**
     * Prints all 24 fields, but not in declaration order: h5GameId comes second and gameType comes
     * before gameName. A field added to the class appears here only if it is also added to this
     * string.
     */
    override fun toString(): String {
        return "ModuleStyleItemEntity(gameId=$gameId, h5GameId=$h5GameId, gameType=$gameType, gameName=$gameName, gameSubtitle=$gameSubtitle, icon=$icon, tag=$tag, fileLink=$fileLink, fileSize=$fileSize, md5=$md5, packageName=$packageName, versionCode=$versionCode, versionName=$versionName, sdkVersion=$sdkVersion, maxSdkVersion=$maxSdkVersion, netDisk=$netDisk, unZipFileSize=$unZipFileSize, cn=$cn, classId=$classId, cover=$cover, description=$description, followerCountString=$followerCountString, scoreString=$scoreString, video=$video)"
    }
}
