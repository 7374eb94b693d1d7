/*
 * Maps emulator game records from several API shapes. Alternate names let one class read, for
 * example, either Id or EmuId. Defaults stay in place for missing keys. scoreText derives a
 * five-point display score from the 0–100 score. transformAppEntity copies a subset of the fields
 * into an AppEntity so the game can go through the regular app paths.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 模拟器游戏实体
 */
class EmuGameEntity : Serializable {

    /**
     * fastjson fills id from either Id or EmuId, whichever is present.
     */
    @JSONField(alternateNames = ["EmuId"], name = "Id")
    var id: Int = 0

    @JSONField(name = "Icon")
    var icon: String = ""

    /**
     * No primary name is given, so the property name gameName is used, and GameName or Title are
     * also accepted.
     */
    @JSONField(alternateNames = ["GameName", "Title"])
    var gameName: String = ""

    @JSONField(name = "Language")
    var language: String = ""

    @JSONField(name = "Category")
    var category: String = ""

    @JSONField(alternateNames = ["ClassType"], name = "EmuType")
    var emuType: Int = 0

    /**
     * Accepts Rating as well, and defaults to 1 when both keys are absent.
     */
    @JSONField(alternateNames = ["Rating"], name = "Rate")
    var rate: Int = 1

    @JSONField(name = "RateName")
    var rateName: String? = ""

    @JSONField(name = "FileLink")
    var fileLink: String = ""

    @JSONField(name = "MD5")
    var md5: String = ""

    @JSONField(alternateNames = ["PackageName"], name = "RomName")
    var romName: String = ""

    @JSONField(name = "Cheat")
    var cheat: String = ""

    @JSONField(name = "Simulator")
    var simulator: String = ""

    @JSONField(name = "Edition")
    var edition: String = ""

    /**
     * Defaults to 100, which scoreText shows as "5.0分".
     */
    @JSONField(name = "Score")
    var score: Int = 100

    @JSONField(name = "CpName")
    var cpName: String = ""

    @JSONField(name = "Screenshot")
    var screenshot: String = ""

    @JSONField(name = "Video")
    var video: String = ""

    @JSONField(name = "PostDate")
    var postDate: String = ""

    @JSONField(name = "Explain")
    var explain: String = ""

    @JSONField(name = "OriginalName")
    var originalName: String = ""

    @JSONField(name = "UploadUser")
    var uploadUser: String = ""

    @JSONField(name = "FileInfo")
    var fileInfo: String = ""

    @JSONField(name = "Content")
    var content: String = ""

    @JSONField(name = "CommentCount")
    var commentCount: Int = 0

    @JSONField(name = "CommentStar")
    var commentStar: String = ""

    @JSONField(name = "Tag")
    var tag: String = ""

    @JSONField(name = "CategoryId")
    var categoryId: Int = 0

    @JSONField(name = "DownCount")
    var downCount: Int = 0

    @JSONField(name = "Status")
    var status: Int = 0

    @JSONField(name = "FileSize")
    var fileSize: Long = 0

    @JSONField(name = "HasCheat")
    var hasCheat: Boolean = false

    val scoreText: String
        get() = try {
            // Rescales 0–100 to 0–5 with one decimal: 90 becomes 4.5, shown as "4.5分".
            // String.format uses the default locale, so the decimal separator can differ.
            String.format("%.1f", score / 100.0f * 5) + "分"
        } catch (e: Exception) {
            "5.0分"
        }

    /**
     * 仅ID
     */
    val longId: Long
        get() = this.id.toLong()

    /**
     * 是否已选
     */
    var isChecked = false

    /**
     * 转换AppEntity
     * @return AppEntity
     */
    fun transformAppEntity(): AppEntity {
        // Fields such as rate, score, cheat and content are not carried over.
        val appEntity = AppEntity()
        appEntity.appId = id.toLong()
        appEntity.icon = icon
        appEntity.title = gameName
        appEntity.language = language
        appEntity.categoryName = category
        appEntity.setFileSize(fileSize)
        appEntity.fileLink = fileLink
        appEntity.setMD5(md5)
        appEntity.video = video
        appEntity.screenshot = screenshot
        // The value passed to setCN is never positive: an emuType of 3 becomes -3, while 0 or -2
        // pass unchanged.
        if (emuType > 0) {
            appEntity.setCN(-emuType)
        } else {
            appEntity.setCN(emuType)
        }

        return appEntity
    }
}
