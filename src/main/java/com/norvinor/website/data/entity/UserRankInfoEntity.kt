/*
 * Describes one rank entry, as parsed for the Eternal and Limited lists, with its nested Task
 * array bound to UserRankTaskInfoEntity items.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 用户达标信息
 */
class UserRankInfoEntity : Serializable {
    @JSONField(name = "Id")
    var rankId: String? = ""
    @JSONField(name = "Title")
    var rankName: String? = ""
    @JSONField(name = "Icon")
    var rankIcon: String? = ""
    @JSONField(name = "Type")
    var rankType: String? = ""
    @JSONField(name = "Explain")
    var rankExplain: String? = ""
    @JSONField(name = "back")
    var rankBackground: String? = ""
    @JSONField(name = "Total")
    var rankPersonCount: String? = ""
    @JSONField(name = "content")
    var rankDetailNotice: String? = ""
    /**
     * Kept as the text form of the isExists value, with a default of "false" rather than a
     * Boolean.
     */
    @JSONField(name = "isExists")
    var hasApplied: String? = "false"
    @JSONField(name = "ExpireDate")
    var date: String? = ""
    /**
     * Stays null when the entry has no Task key.
     */
    @JSONField(name = "Task")
    var taskList: List<UserRankTaskInfoEntity>? = null

    /**
     * Lists every field, including the nested taskList through each task's own toString.
     */
    override fun toString(): String {
        return "UserRankInfoEntity(rankId=$rankId, rankName=$rankName, rankIcon=$rankIcon, rankType=$rankType, rankExplain=$rankExplain, rankBackground=$rankBackground, rankPersonCount=$rankPersonCount, rankDetailNotice=$rankDetailNotice, hasApplied=$hasApplied, date=$date, taskList=$taskList)"
    }

}
