/*
 * Holds a user's personal rank centre data. Unlike the annotated entities, it is filled by
 * parseFromResult, which walks the raw response by hand and hands the nested arrays to
 * JsonUtil.parseList.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.JsonUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 用户个人中心信息
 */
class UserRankDataInfoEntity : Serializable {
    @JSONField(name = "Total")
    var personCount: String? = "0"
    @JSONField(name = "Avatar")
    var avatar: String? = ""
    @JSONField(name = "Honor")
    var gotRankNum: String? = "0"
    @JSONField(name = "content")
    var description: String? = ""
    @JSONField(name = "Eternal")
    var eternalRankList: List<UserRankInfoEntity>? = null
    @JSONField(name = "Limited")
    var limitedRankList: List<UserRankInfoEntity>? = null

    @JSONField(name = "UserHonor")
    var userList: MutableList<UserRankUserInfoEntity>? = null

    /**
     * Every element of the top-level Data array is read in turn, and each key it holds overwrites
     * the field. With several elements, the last one that has a key wins. Keys an element lacks
     * leave the earlier value or the default.
     */
    fun parseFromResult(json: String?) {
        // The response must hold a Data array of objects; the loop below iterates it with no null
        // check.
        val array = JSON.parseObject(json).getJSONArray("Data")
        for (temp in array) {
            // The cast assumes every Data element is a JSON object.
            val item = temp as JSONObject
            item.getString("Avatar")?.run {
                avatar = this
            }
            item.getString("Honor")?.run {
                gotRankNum = this
            }
            item.getString("Total")?.run {
                personCount = this
            }
            item.getString("content")?.run {
                description = this
            }
            // An Eternal array replaces eternalRankList even when the array is empty.
            item.getJSONArray("Eternal")?.apply {
                eternalRankList = JsonUtil.parseList(toJSONString(), UserRankInfoEntity::class.java)
            }
            item.getJSONArray("Limited")?.apply {
                limitedRankList = JsonUtil.parseList(toJSONString(), UserRankInfoEntity::class.java)
            }
            // UserHonor is applied only when it has items, so an empty array keeps the previous
            // userList.
            item.getJSONArray("UserHonor")?.run {
                if (size > 0) {
                    userList = JsonUtil.parseList(toJSONString(), UserRankUserInfoEntity::class.java)
                }
            }
        }
    }

    /**
     * Leaves out avatar and gotRankNum.
     */
    override fun toString(): String {
        return "UserRankDataInfoEntity(personCount='$personCount', description='$description', eternalRankList=$eternalRankList, limitedRankList=$limitedRankList, userList=$userList)"
    }

}
