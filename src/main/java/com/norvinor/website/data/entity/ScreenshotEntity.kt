/*
 * getItemType returns type unchanged, letting a multi-type list adapter choose the view per item;
 * url and emuGameEntity are kept whatever the type.
 */
package com.norvinor.website.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * One item of an emulator game's media row: type 0 is a screenshot (url), type 1 the game's video
 * (taken from emuGameEntity).
 */
open class ScreenshotEntity : MultiItemEntity, Serializable {
    var type = 0
    var url: String = ""
    var emuGameEntity: EmuGameEntity? = null

    override fun getItemType(): Int {
        return type
    }
}
