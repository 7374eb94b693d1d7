/*
 * One emulator type from the API. It holds its id and name, the simulators that can run it, and an
 * unzip flag.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.ArrayList

/**
 * 模拟器游戏类型
 */
class EmuGameTypeEntity : Serializable {
    /**
     * Stays -1 when EmuType is absent from the JSON.
     */
    @JSONField(name = "EmuType")
    var emuType: Int = -1

    @JSONField(name = "EmuName")
    var emuName: String = ""

    @JSONField(name = "Simulator")
    var simulator: ArrayList<EmuSimulator> = ArrayList<EmuSimulator>()

    /**
     * The JSON key here is lower camel case, unlike the others.
     */
    @JSONField(name = "isUnZip")
    var isUnZip: Boolean = false

}
