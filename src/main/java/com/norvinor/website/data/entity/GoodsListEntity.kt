/*
 * Holds a page of goods parsed from JSON array text and reports whether the last page has been
 * reached by comparing the item count with the inherited pageSize. parseEntity appends to the same
 * list, so parsing twice accumulates items.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException

class GoodsListEntity : BaseEntity(), Serializable {

    private var mApps: MutableList<GoodsEntity> = ArrayList()
    private var hasGetAll: Boolean = false

    var apps: MutableList<GoodsEntity>
        get() = mApps
        set(list) {
            mApps = list
        }

    /**
     * Recomputes hasGetAll on every read, so a value set through setHasGetAll lasts only until the
     * next read; for example, with pageSize 20, 15 items give true and 20 give false.
     */
    val isHasGetAll: Boolean
        get() {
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
            val goods = GoodsEntity()
            goods.parseEntity(array.getString(i))
            this.mApps.add(goods)
        }
    }
}
