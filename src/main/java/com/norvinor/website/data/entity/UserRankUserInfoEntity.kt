/*
 * Describes one user listed under UserHonor. Fields default to empty strings, so missing keys
 * never leave nulls.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 用户勋章拥有用户
 */
class UserRankUserInfoEntity : Serializable {
    @JSONField(name = "Avatar")
    var userAvatar: String = ""
    @JSONField(name = "NickName")
    var userNickName: String = ""
    @JSONField(name = "Title")
    var userRankName: String = ""
    /**
     * Kept as a String, unlike the Long user ids in TopicEntity.
     */
    @JSONField(name = "UserId")
    var userId: String = ""


    override fun toString(): String {
        return "UserRankUserInfoEntity(userAvatar='$userAvatar', userNickName='$userNickName', userRankName='$userRankName', userId='$userId')"
    }


}
