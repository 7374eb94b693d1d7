/*
 * Holds the state of one local file being imported as a game. This covers its source and
 * copy-target paths, the romName and emulator type detected from the file, and its size. It has no
 * JSON mapping.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.EmulatorUtil

import java.io.Serializable

/**
 * 导入游戏实体
 */
class EmuGameImportEntity : Serializable {
    var sourcePath: String? = null //导入源位置
    var targetPath: String? = null //复制目标位置
    var romName: String? = null //识别的游戏romName
    var fileName: String? = null //文件名
    var extension: String? = null //扩展名
    var emuType: EmulatorUtil.EmuType? = null //模拟器类型
    var sourceSize: Long = 0 //文件大小
    /**
     * This field has no trailing note and may remain null when no simulator is chosen.
     */
    var emuSimulator: EmuSimulator? = null
    override fun toString(): String {
        return "EmuGameImportEntity(sourcePath=$sourcePath, targetPath=$targetPath, romName=$romName, fileName=$fileName, extension=$extension, emuType=$emuType, sourceSize=$sourceSize, emuSimulator=$emuSimulator)"
    }

}
