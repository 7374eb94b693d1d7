package com.norvinor.website.data.entity

import java.io.Serializable

/**
 * Property names match the JSON keys (fastjson ignores the case of the first letter), so no mapping
 * annotations are needed.
 */
class TopicReportDetailEntity : Serializable {
    var id = 0
    var userId = 0
    var nickName = ""
    var avatar = ""
    var vContent = ""
    var postDate = ""
}
