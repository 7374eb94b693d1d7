/*
 * Holds one game entry shown in a home-page module and fills it from either of two sources: an
 * emulator game entity, or a module style item whose fields arrive as strings. Each converter
 * writes only its own set of fields and does nothing on null input, so any field it skips keeps
 * whatever the defaults or an earlier call left there. The display helpers then read that shared
 * state: the score helper maps a 0 to 100 score onto a five-point scale, and the cheat and video
 * checks derive flags from the stored values.
 */
package com.norvinor.website.main.model

import android.text.TextUtils
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.main.entity.ModuleStyleItemEntity
import com.norvinor.website.util.EmulatorUtil
import kotlin.text.contains
import kotlin.text.endsWith
import kotlin.text.startsWith
import kotlin.text.toIntOrNull
import kotlin.text.toLongOrNull
import kotlin.text.trim

/**
 * 首页组件中的游戏实体类
 */
class ModuleItemGameModel {
    /**
     * 游戏ID
     */
    var gameId: Long = 0
    /**
     * H5游戏ID
     */
    var h5GameId: Long = 0
    /**
     * 游戏类型
     */
    var gameType: GameTypeEnum? = null
    /**
     * 游戏名
     */
    var gameName: String? = ""
    /**
     * 游戏副标题或版本信息
     */
    var gameSubtitle: String? = ""
    /**
     * 游戏图标
     */
    var gameIcon: String? = ""
    /**
     * 游戏标签
     */
    var gameTag: String? = ""
    /**
     * 游戏下载地址
     */
    var fileLink: String? = ""
    /**
     * 游戏文件大小
     */
    var fileSize: Long = 0
    /**
     * 游戏MD5
     */
    var md5: String? = ""
    /**
     * 游戏包名
     */
    var packageName: String? = ""
    /**
     * 游戏版本号
     */
    var versionCode: Int = 0
    /**
     * 游戏版本名
     */
    var versionName: String? = ""
    /**
     * 游戏 Android最小版本
     */
    var sdkVersion: Int = 0
    /**
     * 游戏 Android最大版本
     */
    var maxSdkVersion: Int = 0
    /**
     * 网盘地址
     */
    var netDisk: String? = ""
    /**
     * 安装后文件大小
     */
    var unZipFileSize: Long? = 0
    /**
     * 是否添加简体中文支持
     */
    var cn: Int? = 0
    /**
     * 游戏分区
     */
    var classId: Long? = 0
    /**
     * 游戏路径名
     */
    var romName: String? = ""
    /**
     * 模拟器类型
     */
    var simulatorType: Int? = 0
    /**
     * 下载量
     */
    var downCount: Long? = 0
    /**
     * 评分
     */
    var rate: Int? = 0
    /**
     * 评分描述
     */
    var rateName: String? = ""
    /**
     * 模拟器包名
     */
    var simulatorPackageName: String? = ""
    /**
     * 金手指
     */
    var cheat: String? = ""
    /**
     * 封面图片
     */
    var cover: String? = ""
    /**
     * 评分
     */
    var scoreString: String? = ""

    /**
     * 游戏内容描述
     */
    var description: String? = ""

    /**
     * 视频链接
     */
    var video: String? = ""

    /**
     * 用于判断是否有金手指
     */
    private var hasCheat: Boolean? = false

    /**
     * 数据转换方法
     *
     * @param entity 实体类
     */
    fun convertFromEmuGameEntity(entity: EmuGameEntity?) {
        // A null entity leaves every field unchanged. gameType is fixed to SIMULATION_GAME here,
        // and hasCheat() depends on that value.
        if (entity != null) {
            this.gameId = entity.longId
            this.h5GameId = 0
            this.gameType = GameTypeEnum.SIMULATION_GAME
            this.gameName = entity.gameName
            this.gameSubtitle = entity.edition
            this.gameIcon = entity.icon
            // The tag is built from the language, then the emulator name, then the entity tag,
            // with "|" added only when something comes before. For example, language "CN",
            // emulator name "GBA" and tag "RPG" give "CN|GBA|RPG".
            this.gameTag = if (entity.language.isNullOrEmpty()) "" else entity.language
            val emuName =
                EmulatorUtil.instance.getEmuName(entity.emuType)
            if (!emuName.isNullOrEmpty()) {
                if (!this.gameTag.isNullOrEmpty()) {
                    this.gameTag += "|"
                }
                this.gameTag += emuName
            }
            val rateName: String? = entity.rateName
            val tag = entity.tag
            if (!tag.isNullOrEmpty()) {
                // A tag that already starts with "|" is appended without an extra separator, so
                // when nothing comes before it, the result keeps its leading bar.
                if (!this.gameTag.isNullOrEmpty() && !tag.startsWith("|")) {
                    this.gameTag += ("|")
                }
                this.gameTag += tag
            }
            this.fileLink = entity.fileLink
            this.fileSize = entity.fileSize
            this.md5 = entity.md5
            this.romName = entity.romName
            this.simulatorType = entity.emuType
            this.downCount = entity.downCount.toLong()
            this.rate = entity.rate
            this.rateName = rateName ?: ""
            this.simulatorPackageName = entity.simulator
            this.cheat = entity.cheat
            // The cheat flag is stored privately and is only exposed through hasCheat(), which
            // also requires the simulation game type.
            this.hasCheat = entity.hasCheat
            // The score is stored as text, and getScoreFloat parses it back as an integer; text
            // that is not an integer becomes 0 there.
            this.scoreString = "" + entity.score
        }
    }

    /**
     * 数据转移方法
     *
     * @param entity 模块子项实体类
     */
    fun convertFromStyleItemEntity(entity: ModuleStyleItemEntity?) {
        // Numeric fields arrive as strings, and each missing or unparsable value falls back to 0,
        // except classId, which falls back to -1. romName, simulatorType, rate, rateName and the
        // cheat fields are not written here, so they keep their earlier values.
        if (entity != null) {
            this.gameId = entity.gameId?.toLongOrNull() ?: 0
            this.h5GameId = entity.h5GameId?.toLongOrNull() ?: 0
            // An empty type code means H5_GAME when h5GameId is positive and null otherwise. A
            // non-empty code that is not numeric is looked up as code 0.
            this.gameType =
                if (TextUtils.isEmpty(entity.gameType)) if (this.h5GameId > 0) GameTypeEnum.H5_GAME else null else GameTypeEnum.fromGameTypeCode(
                    entity.gameType?.toIntOrNull() ?: 0
                )
            this.gameName = entity.gameName
            if (entity.gameSubtitle.isNullOrEmpty()) {
                this.gameSubtitle = ""
            } else {
                this.gameSubtitle = entity.gameSubtitle!!.trim()
                // When the name contains the trimmed subtitle, the name is cut at the first
                // occurrence. For example, name "Foo Deluxe" with subtitle "Deluxe" leaves "Foo ",
                // and then both strings pass through trimSymbol.
                if (this.gameName?.contains(this.gameSubtitle.orEmpty()) == true) {
                    this.gameName = this.gameName?.substring(0, this.gameName?.indexOf(this.gameSubtitle.orEmpty()) ?: 0)
                }
                this.gameName = trimSymbol(this.gameName)
                this.gameSubtitle = trimSymbol(this.gameSubtitle)
            }
            this.gameIcon = entity.icon
            // A single leading "|" is dropped so the tag does not start with a separator. This
            // differs from the emulator path, which can keep one.
            this.gameTag =
                if (entity.tag.isNullOrEmpty()) "" else if (entity.tag!!.startsWith("|")) entity.tag!!.substring(
                    1
                ) else entity.tag
            this.fileLink = entity.fileLink
            this.fileSize = entity.fileSize?.toLongOrNull() ?: 0
            this.md5 = entity.md5
            this.packageName = entity.packageName
            this.versionCode = entity.versionCode?.toIntOrNull() ?: 0
            this.versionName = entity.versionName ?: ""
            this.sdkVersion = entity.sdkVersion?.toIntOrNull() ?: 0
            this.maxSdkVersion = entity.maxSdkVersion?.toIntOrNull() ?: 0
            this.netDisk = entity.netDisk
            this.unZipFileSize = entity.unZipFileSize?.toLongOrNull() ?: 0
            this.cn = entity.cn?.toIntOrNull() ?: 0
            this.classId = entity.classId?.toLongOrNull() ?: -1
            this.cover = entity.cover
            this.scoreString = entity.scoreString ?: ""
            this.description = entity.description ?: ""
            this.video = entity.video ?: ""
        }
    }

    /**
     * 去除标题或者副标题监听的符号
     *
     * @return 剪切后的字符串
     */
    private fun trimSymbol(value: String?): String {
        // Null becomes an empty string. Each check below rebuilds result from the untrimmed value,
        // not from the previous result, so when several checks match, the last one decides.
        if (value == null) {
            return ""
        }
        var result = value.trim()
        if (value.endsWith("") || value.endsWith("") || value.endsWith("") || value.endsWith("")) {
            // Drops one trailing character.
            result = value.substring(0, value.length - 1)
        }

        if (value.startsWith("") && value.endsWith("")) {
            // Drops the first and last characters as a wrapping pair.
            result = value.substring(1, value.length - 1)
        }

        if (value.startsWith("(") && value.endsWith("")) {
            result = value.substring(1, value.length - 1)
        }

        if (value.startsWith("-") || value.startsWith("") || value.startsWith("/") || value.startsWith(
                ":"
            ) || value.startsWith("")
        ) {
            // Drops one leading separator character such as "-", "/" or ":".
            result = value.substring(1)
        }
        return result
    }

    /**
     * 分数评分
     *
     * @return 评分
     */
    fun getScoreFloat(): String {
        // A null or non-numeric scoreString counts as 0. Scores at or below 0 give "0.0", and
        // scores at or above 100 give "5.0".
        val score = this.scoreString?.toIntOrNull() ?: 0
        if (score <= 0) {
            return "0.0"
        } else if (score >= 100) {
            return "5.0"
        }
        // Between those bounds the score is divided by 20 before formatting, so 85 becomes 4.25.
        return String.format("", score / 20.0f)
    }

    /**
     * 用于判断是否有金手指
     *
     * @return true:有金手指、false:没有金手指
     */
    fun hasCheat(): Boolean {
        // Returns true only for simulation games whose stored flag is true; a null flag counts as
        // false.
        return (gameType == GameTypeEnum.SIMULATION_GAME) && hasCheat == true
    }

    /**
     * 用于判断是否有视频
     *
     * @return true:有视频、false:没有视频
     */
    fun hasVideo(): Boolean {
        // A null link or one made only of whitespace counts as no video.
        return !this.video?.trim().isNullOrEmpty()
    }

    /**
     * 转String
     *
     * @return 字符串
     */
    override fun toString(): String {
        // Joins most fields for logging; cover, cheat, scoreString, description and video are left
        // out.
        return "ModuleItemGameModel(gameId=" + gameId + "" + h5GameId + ", gameType=" + gameType + ", gameName=" + gameName + ", gameSubtitle=" + gameSubtitle + ", gameIcon=" + gameIcon + ", gameTag=" + gameTag + ", fileLink=" + fileLink + ", fileSize=" + fileSize + "" + md5 + ", packageName=" + packageName + ", versionCode=" + versionCode + ", versionName=" + versionName + ", sdkVersion=" + sdkVersion + ", maxSdkVersion=" + maxSdkVersion + ", netDisk=" + netDisk + ", unZipFileSize=" + unZipFileSize + "" + cn + ", classId=" + classId + "" + romName + ", simulatorType=" + simulatorType + ", downCount=" + downCount + ", rate=" + rate + ", rateName=" + rateName + ", simulatorPackageName=" + simulatorPackageName + ", hasCheat=" + hasCheat + ")"
    }
}
