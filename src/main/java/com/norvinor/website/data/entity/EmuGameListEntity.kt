/*
 * Typed list response for emulator games. It reads Code, PageIndex and PageSize straight into Int,
 * unlike BaseJsonEntity's string-backed fields, and its Data list starts empty.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.ArrayList

/**
 * 模拟器游戏列表
 */
class EmuGameListEntity: Serializable {
    @JSONField(name = "Code")
    var code:Int = 0

    @JSONField(name = "PageIndex")
    var pageIndex:Int = 0

    @JSONField(name = "PageSize")
    var pageSize:Int = 0

    @JSONField(name = "Message")
    var message:String = ""

    @JSONField(name = "Data")
    var data: List<EmuGameEntity> = ArrayList<EmuGameEntity>()
}
