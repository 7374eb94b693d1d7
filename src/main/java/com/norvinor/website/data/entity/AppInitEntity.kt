/*
 * Maps the app start-up JSON reply onto the fields BaseJsonEntity brings: server hosts, adverts,
 * notices, version entries and two feature flags.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class AppInitEntity : BaseJsonEntity() {

    @JSONField(name = "CommentTag")
    var commentTag: String? = null
    @JSONField(name = "AppHost")
    var appHost: String? = null
    @JSONField(name = "ImageHost")
    var imageHost: String? = null
    @JSONField(name = "VideoHost")
    var videoHost: String? = null

    /**
     * A list stays null, not empty, when its key is absent from the reply.
     */
    @JSONField(name = "AdData")
    var advertList: MutableList<AdvertEntity>? = null

    @JSONField(name = "Notice")
    var noticeList: MutableList<HomeNoticeEntity>? = null

    @JSONField(name = "VersionData")
    var versionList: MutableList<VersionDataEntity>? = null

    /**
     * If the JSON leaves out Emoticon or Full, the declared defaults of false and true remain.
     */
    @JSONField(name = "Emoticon")
    var emoticon: Boolean? = false

    @JSONField(name = "Full")
    var full: Boolean? = true

    override fun toString(): String {
        return "AppInitEntity(appHost=$appHost, imageHost=$imageHost, videoHost=$videoHost, commentTag=$commentTag, advertList=$advertList, noticeList=$noticeList, versionList=$versionList)"
    }
}
