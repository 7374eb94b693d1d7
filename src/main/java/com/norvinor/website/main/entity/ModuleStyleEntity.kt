/*
 * Holds one module's layout settings, read by fastjson from capitalized JSON keys, with a nested
 * ModuleStyleButtonEntity for the title button and the module's payload kept as untyped JSON.
 */
package com.norvinor.website.main.entity

import com.norvinor.website.data.entity.BaseJsonEntity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField

/**
 * @business: 模块样式
 */
class ModuleStyleEntity : BaseJsonEntity() {
    /**
     * 风格样式
     */
    @JSONField(name = "Style")
    var style = 0
    /**
     * 排序
     */
    @JSONField(name = "Sort")
    var sort = 0
    /**
     * 分区标题
     */
    @JSONField(name = "Title")
    var title = ""
    /**
     * 分区标题2
     */
    @JSONField(name = "Title2")
    var subtitle = ""
    /**
     * 分区标题按钮
     */
    @JSONField(name = "Button")
    var button: ModuleStyleButtonEntity? = null
    /**
     * 分割线样式
     */
    @JSONField(name = "Splitters")
    var splitters: String? = null

    /**
     * 模块对应的Json原始数据
     */
    @JSONField(
        name = "Data",
        alternateNames = ["Data", "DiyMenu", "UI"]
    )
    /**
     * Filled from whichever of Data, DiyMenu or UI the JSON holds, so modules that name their
     * payload differently share one field; the value may be an object or an array.
     */
    var dataJsonObject: JSON? = null

    /**
     * Appends to the base class's text after a separator; the Kotlin literal "\\\\" prints as two
     * backslashes.
     */
    override fun toString(): String {
        return super.toString() + "\\\\ModuleStyleEntity(style=$style, sort=$sort, title=$title, subtitle=$subtitle, button=$button, splitters=$splitters, dataJsonObject=$dataJsonObject)"
    }
}
