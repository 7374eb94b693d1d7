/*
 * Holds one task of a rank entry. Its count fields are strings exactly as the JSON gives them, so
 * callers must convert them before doing any arithmetic.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 用户达标信息
 */
class UserRankTaskInfoEntity : Serializable {
    @JSONField(name = "TaskName")
    var taskName: String = ""
    @JSONField(name = "TaskNum")
    var taskCount: String = ""
    /**
     * Binds the key CopleteNum exactly as it is written.
     */
    @JSONField(name = "CopleteNum")
    var taskCompleteCount: String = ""

    override fun toString(): String {
        return "UserRankTaskInfoEntity(taskName='$taskName', taskCount='$taskCount', taskCompleteCount='$taskCompleteCount')"
    }
}
