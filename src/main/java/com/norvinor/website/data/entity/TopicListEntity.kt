/*
 * Holds a paged topic list response as fastjson binds it: the wrapper carries the result code,
 * message, page index and page size, and its Data array fills a list of TopicEntity items.
 * TopicEntity maps each JSON key onto a property whose name often differs from the key. For topic
 * id, title and session icon it also accepts alternate keys, so one class can read payloads that
 * name these fields differently. Every field starts at 0, an empty string or an empty list, so a
 * key missing from the JSON leaves that default instead of null.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class TopicListEntity : Serializable {

    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "PageIndex")
    var pageIndex = 0

    @JSONField(name = "PageSize")
    var pageSize = 0

    @JSONField(name = "Message")
    var message = ""

    /**
     * Starts as an empty list, so code that reads a response without a Data key sees no items
     * rather than null.
     */
    @JSONField(name = "Data")
    var data = arrayListOf<TopicEntity>()

    /**
     * Declared open, so other entity classes may extend it and reuse these mappings.
     */
    open class TopicEntity : Serializable {
        @JSONField(name = "Hits")
        var clicks = 0

        @JSONField(name = "ReCount")
        var comments = 0

        @JSONField(name = "Diss")
        var disagrees = 0

        @JSONField(name = "Good")
        var likes = 0

        @JSONField(name = "RewardTotal")
        var rewardTotal = 0

        @JSONField(name = "SessionId")
        var sessionId = 0

        // No primary name is set, so fastjson matches the property name itself and also TopicId or
        // BbsTopicId.
        @JSONField(alternateNames = ["TopicId", "BbsTopicId"])
        var topicId: Long = 0

        @JSONField(name = "UserId")
        var userId: Long = 0

        @JSONField(name = "NickName")
        var nickName = ""

        @JSONField(name = "SessionName")
        var sessionName = ""

        @JSONField(name = "SessionIcon", alternateNames = ["Icon", "BbsSessionIcon"])
        var sessionIcon = ""

        @JSONField(name = "Avatar")
        var avatar = ""

        @JSONField(alternateNames = ["Title", "BbsTopicTitle"])
        var title = ""

        @JSONField(name = "Emotion")
        var emotion = ""

        @JSONField(name = "Content")
        var content = ""

        @JSONField(name = "PostDate")
        var postDate = ""

        @JSONField(name = "Emotions")
        var emotions = ""

        @JSONField(name = "HonorId")
        var honorId = ""

        @JSONField(name = "HonorName")
        var honorName = ""

        // The flag is held as text, not a Boolean, so it keeps whatever string form the JSON
        // gives.
        @JSONField(name = "isTop")
        var topStatus = ""

        @JSONField(name = "isFine")
        var fineStatus = ""

        @JSONField(name = "RoleIcon")
        var roleIcon = ""

        /**
         * Review state of the topic (1 published, 25 applying for featured, 110 reported ...).
         */
        @JSONField(name = "Status")
        var status = 0

        @JSONField(name = "StatusText")
        var statusText = ""

        @JSONField(name = "Rule")
        var rule = ""

        // Binds the lowercase key list, unlike the capitalised keys above.
        @JSONField(name = "list")
        var rewardList = arrayListOf<TopicRewardRecordEntity>()

    }
}
