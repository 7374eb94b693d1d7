/*
 * parseEntity reads one order object from a JSON string into the mutable fields, one key at a
 * time. A key that is absent or JSON null leaves its field at the current value, 0 or an empty
 * string on a new instance, so parsing into a used instance keeps old values for missing keys. A
 * value that cannot be read as the field's type throws JSONException, leaving the fields read
 * before it already set.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * One shop order: the goods bought, what it cost in gold, when, and the notes of buyer and staff.
 */
open class OrderInfoEntity : BaseEntity(), Serializable {
    var orderId: Long = 0
    var goodId: Int = 0
    var title: String = ""
    var icon: String = ""
    var goldPrice: Int = 0
    var postDate: String = ""
    /**
     * Numeric status code; its text form arrives separately in statusDetail.
     */
    var status: Int = 0
    /**
     * The status as text, e.g. "已发货".
     */
    var statusDetail: String = ""
    /**
     * The buyer's note (for example the account to deliver to).
     */
    var customMemo: String = ""
    /**
     * The staff's answer to the order.
     */
    var adminMemo: String = ""

    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val jsonObj = JSONObject(baseStr)
        // isNull is true both for a missing key and for a JSON null, so one check covers both.
        if (!jsonObj.isNull("OrderId")) {
            this.orderId = jsonObj.getLong("OrderId")
        }
        if (!jsonObj.isNull("GoodId")) {
            this.goodId = jsonObj.getInt("GoodId")
        }
        if (!jsonObj.isNull("Title")) {
            this.title = jsonObj.getString("Title")
        }
        if (!jsonObj.isNull("Icon")) {
            this.icon = jsonObj.getString("Icon")
        }
        if (!jsonObj.isNull("GoldPrice")) {
            this.goldPrice = jsonObj.getInt("GoldPrice")
        }
        if (!jsonObj.isNull("PostDate")) {
            this.postDate = jsonObj.getString("PostDate")
        }
        if (!jsonObj.isNull("Status")) {
            this.status = jsonObj.getInt("Status")
        }
        if (!jsonObj.isNull("StatusDetail")) {
            this.statusDetail = jsonObj.getString("StatusDetail")
        }
        if (!jsonObj.isNull("CustomMemo")) {
            this.customMemo = jsonObj.getString("CustomMemo")
        }
        if (!jsonObj.isNull("AdminMemo")) {
            this.adminMemo = jsonObj.getString("AdminMemo")
        }
    }
}
