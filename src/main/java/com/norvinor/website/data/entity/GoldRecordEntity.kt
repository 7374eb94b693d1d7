package com.norvinor.website.data.entity

import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.network.http.BaseEntity

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class GoldRecordEntity : BaseEntity(), Serializable {

    var Amount: Int = 0
    var Explain: String? = null
    var TimeText: String? = null

    @Throws(JSONException::class)
    override fun parseEntity(baseStr: String) {
        val jsonObj = JSONObject(baseStr)
        if (!jsonObj.isNull("Amount")) {
            Amount = jsonObj.getInt("Amount")
        }
        if (!jsonObj.isNull("Explain")) {
            Explain = jsonObj.getString("Explain")
        }
        if (!jsonObj.isNull("PostDate")) {
            TimeText = jsonObj.getString("PostDate")

            if (!StringUtils.isEmpty(TimeText)) {
                val split = TimeText?.split(*arrayOf<String>())
                if (split != null && split.size == 3) {
                    TimeText = split[0].replace("", "") + ":" + split[1]
                }
            }
        }

    }

}
