/*
 * Binds version data. The raw AppId text is turned into a number on each read of appId.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class VersionDataEntity {
    @JSONField(name = "AppId")
    var appIdString: String? = null

    /**
     * The value is parsed on every read. For example, "123" gives 123, while null or "abc" gives
     * 0.
     */
    val appId: Long
        get() {
            return appIdString?.toLongOrNull() ?: 0
        }
    @JSONField(name = "isDebug")
    var isBeta: Boolean = false
    @JSONField(name = "VersionCode")
    var versionCode: Int = 0
    @JSONField(name = "VersionName")
    var versionName: String? = null

    override fun toString(): String {
        return "VersionDataEntity(appIdString=$appIdString, isBeta=$isBeta, versionCode=$versionCode, versionName=$versionName)"
    }


}
