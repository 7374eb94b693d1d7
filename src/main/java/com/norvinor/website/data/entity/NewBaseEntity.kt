/*
 * Extends BaseJsonEntity with one Data field of the caller's type; toString prints the inherited
 * code and message alongside data, which prints through its own toString.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * Response envelope whose "Data" value parses into the caller's type (e.g. the detail of one game).
 */
open class NewBaseEntity<T> : BaseJsonEntity(), Serializable {

    /**
     * Null when the response carries no "Data".
     */
    @JSONField(name = "Data")
    var data: T? = null

    override fun toString(): String {
        return "NewBaseEntity(code=$code, message=$message, data=$data)"
    }
}
