/*
 * Parses one goods item from JSON object text with org.json into plain fields, including
 * sale-window dates read from StartTime and EndTime. Each key is copied only when it is present
 * and not null, so absent keys keep the defaults: zero, empty text, false, and 1900-01-01 for both
 * dates. Parsing stops at the first value of the wrong type, or the first date that does not match
 * its pattern, and every later field keeps its prior value.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class GoodsEntity : BaseEntity(), Serializable {

    /**
     * 商品Id
     */
    var goodId: Int = 0
    /**
     * 标题
     */
    var title: String = ""
    /**
     * Fixes the JVM accessor names to getvContent and setvContent.
     */
    @get:JvmName("getvContent")
    @set:JvmName("setvContent")
    var vContent: String = ""
    /**
     * 类型Id
     */
    var typeId: Int = 0
        set(typeId) {

            field = typeId
            this.title = this.title
        }
    var icon: String = ""
    var price: Int = 0
    var discountPrice: Int = 0
    var onSaleNum: Int = 0
    var soldNum: Int = 0
    private var canBuyNum: Int = 0

    /**
     * Both dates default to 1900-01-01, parsed in the default locale, until parseEntity finds
     * StartTime or EndTime.
     */
    var startTime: Date = SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01")
    var endTime: Date = SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01")
    var status: Int = 0
    /**
     * Gives Java callers getIsVirtual and setIsVirtual instead of Kotlin's default isVirtual and
     * setVirtual accessors.
     */
    @get:JvmName("getIsVirtual")
    @set:JvmName("setIsVirtual")
    var isVirtual: Boolean = false

    var memo: String = ""

    /**
     * isNull is true both for a missing key and for JSON null, so only present values overwrite
     * fields.
     */
    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val jsonObj = JSONObject(baseStr)
        if (!jsonObj.isNull("GoodId")) {
            this.goodId = jsonObj.getInt("GoodId")
        }
        if (!jsonObj.isNull("Title")) {
            this.title = jsonObj.getString("Title")
        }
        if (!jsonObj.isNull("vContent")) {
            this.vContent = jsonObj.getString("vContent")
        }
        if (!jsonObj.isNull("TypeId")) {
            // Assigns through the typeId setter rather than writing only the backing field.
            this.typeId = jsonObj.getInt("TypeId")
        }
        if (!jsonObj.isNull("Icon")) {
            this.icon = jsonObj.getString("Icon")
        }
        if (!jsonObj.isNull("Price")) {
            this.price = jsonObj.getInt("Price")
        }
        if (!jsonObj.isNull("DiscountPrice")) {
            this.discountPrice = jsonObj.getInt("DiscountPrice")
        }
        if (!jsonObj.isNull("OnSaleNum")) {
            this.onSaleNum = jsonObj.getInt("OnSaleNum")
        }
        if (!jsonObj.isNull("SoldNum")) {
            this.soldNum = jsonObj.getInt("SoldNum")
        }
        if (!jsonObj.isNull("StartTime")) {
            val baseTime = jsonObj.getString("StartTime")
            val time = baseTime.replace("", "")
            // The pattern expects year-month-day followed by hours and minutes; text that does not
            // match makes parse throw ParseException, which ends the method before EndTime and the
            // later keys.
            this.startTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time)
        }
        if (!jsonObj.isNull("EndTime")) {
            val baseTime = jsonObj.getString("EndTime")
            val time = baseTime.replace("", "")
            this.endTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time)
        }
        if (!jsonObj.isNull("Status")) {
            this.status = jsonObj.getInt("Status")
        }
        // This key is lowercase isVirtual, unlike the capitalised keys around it.
        if (!jsonObj.isNull("isVirtual")) {
            this.isVirtual = jsonObj.getBoolean("isVirtual")
        }
        if (!jsonObj.isNull("Memo")) {
            this.memo = jsonObj.getString("Memo")
        }

    }
}
