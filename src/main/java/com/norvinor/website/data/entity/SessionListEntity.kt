/*
 * The page fields, the sessions under "Data" and the optional hot topics are each filled from
 * their JSONField keys. data starts as an empty list so it can be iterated without a null check,
 * while topics stays null when the key is absent. SessionEntity is the per-row type and is open,
 * so other types can extend it.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * Page of forum sessions, with the hot topics the list answer carries alongside.
 */
class SessionListEntity : Serializable {

    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "PageIndex")
    var pageIndex = 0

    @JSONField(name = "PageSize")
    var pageSize = 0

    @JSONField(name = "Message")
    var message = ""

    @JSONField(name = "Data")
    var data = arrayListOf<SessionEntity>()

    /**
     * Hot topics shown above the list; null or empty when the answer has none.
     */
    @JSONField(name = "Topics")
    var topics: ArrayList<TopicListEntity.TopicEntity>? = null

    open class SessionEntity : Serializable {
        @JSONField(name = "SessionId")
        var sessionId = 0

        @JSONField(name = "SessionName")
        var sessionName = ""

        /**
         * Also filled from "Icon" when the answer uses that key instead.
         */
        @JSONField(name = "SessionIcon", alternateNames = ["Icon"])
        var sessionIcon = ""

        @JSONField(name = "TopicNum")
        var topicNum = 0

        /**
         * Topics posted today.
         */
        @JSONField(name = "DayTopicNum")
        var dayTopicNum = 0

        /**
         * Whether the signed-in user has signed in to this session today.
         */
        @JSONField(name = "isSigned")
        var isSigned = false
    }
}
