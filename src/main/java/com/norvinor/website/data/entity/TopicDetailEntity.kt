package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * One topic as the detail answer gives it: the list item's fields at the top level of the answer,
 * together with the answer's Code and Message and the topic's review status.
 */
class TopicDetailEntity : TopicListEntity.TopicEntity() {

    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "Message")
    var message = ""

    /**
     * Review state of the topic (1 published, 25 applying for featured, 110 reported ...).
     */
    @JSONField(name = "Status")
    var status = 0
}
