package com.norvinor.website.data.entity

import java.io.Serializable

/**
 * Property names match the JSON keys directly, so no mapping annotations are needed.
 */
class TopicReportDetailEntity : Serializable {
    var Id = 0
    var UserId = 0
    var NickName = ""
    var Avatar = ""
    var vContent = ""
    var PostDate = ""
}
