/*
 * Base response type whose Data field is left as raw fastjson JSON, so callers convert it to a
 * concrete type themselves.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 基础请求类
 */
open class BaseDataEntity : BaseJsonEntity(), Serializable {
    /**
     * Stays null when the response has no Data key.
     */
    @JSONField(name = "Data")
    var data: JSON? = null
    override fun toString(): String {
        return "BaseResponseEntity(code=$code, message=$message, pageIndex=$pageIndex, pageSize=$pageSize, data=$data)"
    }
}
