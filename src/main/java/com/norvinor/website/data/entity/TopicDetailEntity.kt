/*
 * Inherits every field and key of TopicListEntity.TopicEntity and adds the answer's status fields
 * and the author's group and level, so one object both reports the request result and carries the
 * topic.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * One topic as the detail answer gives it: the list item's fields at the top level of the answer,
 * together with the answer's Code and Message and the author's group and level.
 */
class TopicDetailEntity : TopicListEntity.TopicEntity() {

    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "Message")
    var message = ""

    /**
     * The author's user group and level, shown when a moderator bans the author.
     */
    @JSONField(name = "UserGroup")
    var userGroup = ""

    @JSONField(name = "Level")
    var level = 0
}
