/*
 * Maps a tag or tag-type record from fastjson and derives two flags from it: whether the row is a
 * type rather than a tag, and whether it counts as local to the user.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class GameTagEntity {
    @JSONField(name = "TagId")
    var tagId = ""

    @JSONField(name = "TagName")
    var tagName = ""

    @JSONField(name = "TagType")
    var tagTypeId = ""

    @JSONField(name = "TagTypeName")
    var tagTypeName = ""

    @JSONField(name = "Icon")
    var tagTypeIcon = ""

    /**
     * Null means not known; for a tag that has a type, isEffectiveLocalOfMine then treats it as
     * false.
     */
    var isLocalOfMine: Boolean? = null


    /**
     * Leaves out isLocalOfMine and tagTypeChildrenCount.
     */
    override fun toString(): String {
        return "GameTagEntity(tagId=$tagId, tagName=$tagName, tagTypeId=$tagTypeId, tagTypeName=$tagTypeName, tagTypeIcon=$tagTypeIcon)"
    }

    var tagTypeChildrenCount = 0

    //有类型Id但没有标签Id时为类型。
    val isType: Boolean
        get() = tagId.isNullOrEmpty() && !tagTypeId.isNullOrEmpty()

    //没有类型（空或"0"）的标签总是算作本地的。
    val isEffectiveLocalOfMine: Boolean
        get() =
            if (tagTypeId.isNullOrEmpty() || tagTypeId == "0") true
            else isLocalOfMine ?: false

}
