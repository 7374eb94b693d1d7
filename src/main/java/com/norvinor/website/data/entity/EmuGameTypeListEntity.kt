/*
 * Response envelope for the emulator type list.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.ArrayList

/**
 * 模拟器游戏类型列表
 */
class EmuGameTypeListEntity : Serializable {
    @JSONField(name = "Code")
    var code: Int = 0

    @JSONField(name = "Message")
    var message: String = ""

    /**
     * Declared nullable, so callers must handle null even though the list starts empty.
     */
    @JSONField(name = "Data")
    var data: ArrayList<EmuGameTypeEntity>? = ArrayList<EmuGameTypeEntity>()

}
