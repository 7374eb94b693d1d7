/*
 * Maps one advert item from fastjson input, where the app id arrives as a string.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class AdvertEntity {
    @JSONField(name = "AdId")
    var advertId: String? = null
    @JSONField(name = "AppId")
    var gameAppId: String? = null
    @JSONField(name = "Title")
    var gameName: String? = ""
    @JSONField(name = "Icon")
    var gameIcon: String? = null

    /**
     * Returns 0 when the id is null or is not a valid Long; for example, "42" gives 42 and "12a"
     * gives 0.
     */
    fun getAppId(): Long {
        if (gameAppId != null) {
            val appId = gameAppId!!.toLongOrNull()
            if (appId != null) {
                return appId
            }
        }
        return 0L
    }

    override fun toString(): String {
        return "AdvertEntity(advertId=$advertId, gameAppId=$gameAppId, gameIcon=$gameIcon, gameName=$gameName)"
    }
}
