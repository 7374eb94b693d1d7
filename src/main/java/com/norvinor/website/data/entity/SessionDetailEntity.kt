/*
 * Each property maps to one key of the answer through JSONField, and sessionIcon also accepts the
 * key "Icon". Defaults are 0, false, an empty string or an empty list, so absent keys leave usable
 * values; content alone is declared nullable.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * One forum session (board) as the session-detail answer gives it, with the answer's Code and
 * Message. Travels between screens as a Serializable extra.
 */
class SessionDetailEntity : Serializable {

    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "Message")
    var message = ""

    /**
     * Long here, while SessionListEntity.SessionEntity reads the same key as Int.
     */
    @JSONField(name = "SessionId")
    var sessionId: Long = 0

    @JSONField(name = "SessionName")
    var sessionName = ""

    @JSONField(name = "SessionIcon", alternateNames = ["Icon"])
    var sessionIcon = ""

    /**
     * Short introduction of the session.
     */
    @JSONField(name = "Description")
    var description = ""

    /**
     * The session's rules (UBB text); edited on the description screen.
     */
    @JSONField(name = "Content")
    var content: String? = ""

    /**
     * Comma-separated topic tags of the session, e.g. "攻略,求助".
     */
    @JSONField(name = "Emotion")
    var emotion = ""

    /**
     * Game linked to the session; 0 or less when there is none.
     */
    @JSONField(name = "GameId")
    var gameId: Long = 0

    @JSONField(name = "TopicNum")
    var topicNum = 0

    @JSONField(name = "FollowNum")
    var followNum = 0

    @JSONField(name = "ReNum")
    var reNum = 0

    /**
     * Unlike the other keys these two start lowercase, matched exactly as written in the
     * annotation.
     */
    @JSONField(name = "hasFollow")
    var hasFollow = false

    @JSONField(name = "hasSigned")
    var hasSigned = false

    /**
     * The session's moderators.
     */
    @JSONField(name = "Masters")
    var masters = arrayListOf<UserInfoEntity>()
}
