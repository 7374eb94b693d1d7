/*
 * Collects gold records in moneyList, either from JSON array text whose elements GoldRecordEntity
 * parses or from lists that callers append; both paths append, so earlier entries stay.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException

class GoldRecordList : BaseEntity(), Serializable {

    /**
     * Keeps the JVM accessor names getmHasGetAll and setmHasGetAll for Java callers.
     */
    @get:JvmName("getmHasGetAll")
    @set:JvmName("setmHasGetAll")
    var mHasGetAll: Boolean = false
    var moneyList: MutableList<GoldRecordEntity>? = ArrayList()

    /**
     * Does nothing if moneyList has been set to null.
     */
    fun addMoneyList(moneyList: List<GoldRecordEntity>) {
        if (this.moneyList != null) {
            this.moneyList!!.addAll(moneyList)
        }
    }

    /**
     * An element that fails to parse throws JSONException, and records already added stay in the
     * list.
     */
    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val array = JSONArray(baseStr)
        val size = array.length()
        for (i in 0 until size) {
            val entity = GoldRecordEntity()
            entity.parseEntity(array.getString(i))
            moneyList?.add(entity)
        }
    }

}
