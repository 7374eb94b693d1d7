/*
 * Wraps a reply whose payload of type T sits in body, next to the code and paging fields from
 * BaseJsonEntity.
 */
package com.norvinor.website.data.entity

import java.io.Serializable

open class BaseBodyEntity<T> : BaseJsonEntity(), Serializable {

    var body: T? = null

    override fun toString(): String {
        return "BaseResponseEntity(code=$code, message=$message, pageIndex=$pageIndex, pageSize=$pageSize, body=$body)"
    }
}
