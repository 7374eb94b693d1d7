/*
 * parseEntity receives the order array as a string and appends one parsed OrderInfoEntity per
 * element, so parsing twice into one instance accumulates both pages. isHasGetAll recomputes the
 * flag from the list size on every call, overwriting whatever setHasGetAll stored.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException

/**
 * One page of the user's shop orders ("Data" is the order array).
 */
class OrderListEntity : BaseEntity(), Serializable {

    private var mApps: MutableList<OrderInfoEntity> = ArrayList()
    private var hasGetAll: Boolean = false

    var apps: MutableList<OrderInfoEntity>
        get() = mApps
        set(list) {
            mApps = list
        }

    /**
     * A page shorter than the page size is the last one.
     */
    fun isHasGetAll(): Boolean {
        // Example: with pageSize 20, 20 orders give false and 7 give true.
        this.hasGetAll = mApps.size < pageSize
        return hasGetAll
    }

    fun setHasGetAll(hasGetAll: Boolean) {
        this.hasGetAll = hasGetAll
    }

    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val array = JSONArray(baseStr)
        val length = array.length()
        for (i in 0 until length) {
            val order = OrderInfoEntity()
            order.parseEntity(array.getString(i))
            this.mApps.add(order)
        }
    }
}
