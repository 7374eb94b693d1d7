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
    var GoodId: Int = 0
    /**
     * 标题
     */
    var title: String = ""
    @get:JvmName("getvContent")
    @set:JvmName("setvContent")
    var vContent: String = ""
    /**
     * 类型Id
     */
    var TypeId: Int = 0
        set(typeId) {

            field = typeId
            this.title = this.title
        }
    var Icon: String = ""
    var Price: Int = 0
    var DiscountPrice: Int = 0
    var OnSaleNum: Int = 0
    var SoldNum: Int = 0
    private var CanBuyNum: Int = 0

    var StartTime: Date = SimpleDateFormat("yyyy-MM-dd").parse("")
    var EndTime: Date = SimpleDateFormat("yyyy-MM-dd").parse("")
    var Status: Int = 0
    @get:JvmName("getIsVirtual")
    @set:JvmName("setIsVirtual")
    var isVirtual: Boolean = false

    var Memo: String = ""

    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val jsonObj = JSONObject(baseStr)
        if (!jsonObj.isNull("GoodId")) {
            this.GoodId = jsonObj.getInt("GoodId")
        }
        if (!jsonObj.isNull("Title")) {
            this.title = jsonObj.getString("Title")
        }
        if (!jsonObj.isNull("vContent")) {
            this.vContent = jsonObj.getString("vContent")
        }
        if (!jsonObj.isNull("TypeId")) {
            this.TypeId = jsonObj.getInt("TypeId")
        }
        if (!jsonObj.isNull("Icon")) {
            this.Icon = jsonObj.getString("Icon")
        }
        if (!jsonObj.isNull("Price")) {
            this.Price = jsonObj.getInt("Price")
        }
        if (!jsonObj.isNull("DiscountPrice")) {
            this.DiscountPrice = jsonObj.getInt("DiscountPrice")
        }
        if (!jsonObj.isNull("OnSaleNum")) {
            this.OnSaleNum = jsonObj.getInt("OnSaleNum")
        }
        if (!jsonObj.isNull("SoldNum")) {
            this.SoldNum = jsonObj.getInt("SoldNum")
        }
        if (!jsonObj.isNull("StartTime")) {
            val baseTime = jsonObj.getString("StartTime")
            val time = baseTime.replace("", "")
            this.StartTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time)
        }
        if (!jsonObj.isNull("EndTime")) {
            val baseTime = jsonObj.getString("EndTime")
            val time = baseTime.replace("", "")
            this.EndTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time)
        }
        if (!jsonObj.isNull("Status")) {
            this.Status = jsonObj.getInt("Status")
        }
        if (!jsonObj.isNull("isVirtual")) {
            this.isVirtual = jsonObj.getBoolean("isVirtual")
        }
        if (!jsonObj.isNull("Memo")) {
            this.Memo = jsonObj.getString("Memo")
        }

    }
}
