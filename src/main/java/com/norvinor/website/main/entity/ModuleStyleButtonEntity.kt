/*
 * Holds a module's title button as parsed by fastjson: JumpType, Text and Param fill the three
 * fields, and Param stays a raw JSONObject; toString prints all three.
 */
package com.norvinor.website.main.entity

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * @business: 模块样式按钮
 */
class ModuleStyleButtonEntity : Serializable {
    /**
     * 跳转类型
     */
    @JSONField(name = "JumpType")
    var jumpType = 0
    /**
     * 按钮文本
     */
    @JSONField(name = "Text")
    var text = ""
    /**
     * 按钮跳转参数
     */
    @JSONField(name = "Param")
    var paramJsonObject: JSONObject? = null

    override fun toString(): String {
        return "ModuleStyleButtonEntity(jumpType=$jumpType, text=$text, paramJsonObject=$paramJsonObject)"
    }
}
