/*
 * Parses one gold record from JSON object text with org.json, copying Amount, Explain and PostDate
 * into fields and then reshaping the date text.
 */
package com.norvinor.website.data.entity

import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class GoldRecordEntity : BaseEntity(), Serializable {

    var amount: Int = 0
    var explain: String? = null
    var timeText: String? = null

    /**
     * Keys that are missing or JSON null keep the current values, and a non-integer Amount makes
     * getInt throw JSONException.
     */
    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val jsonObj = JSONObject(baseStr)
        if (!jsonObj.isNull("Amount")) {
            amount = jsonObj.getInt("Amount")
        }
        if (!jsonObj.isNull("Explain")) {
            explain = jsonObj.getString("Explain")
        }
        if (!jsonObj.isNull("PostDate")) {
            timeText = jsonObj.getString("PostDate")

            if (!StringUtils.isEmpty(timeText)) {
                val split = timeText?.split(*arrayOf<String>())
                // Only a split into exactly three parts is rebuilt, from the first two parts
                // joined by a colon; any other count keeps PostDate as received.
                if (split != null && split.size == 3) {
                    timeText = split[0].replace("", "") + ":" + split[1]
                }
            }
        }

    }

}
