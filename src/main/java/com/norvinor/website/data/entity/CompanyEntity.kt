/*
 * Maps a studio record from JSON. The id and the counters arrive as nullable strings, and each is
 * paired with a read-only numeric property that parses the string on every read. A null or
 * unparseable value silently yields 0. Unlike BaseJsonEntity, these getters print nothing and
 * offer no setter.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * Des: 工作室数据
 */
class CompanyEntity : Serializable {
    @JSONField(name = "CpId")
    var companyIdString: String? = null
    /**
     * Parsed with toLong, unlike the Int counters below, so ids beyond the Int range still
     * convert.
     */
    val companyId: Long
        get() = try {
            if (companyIdString != null) companyIdString!!.toLong() else 0
        } catch (e: Exception) {
            0
        }

    @JSONField(name = "Name")
    var companyName: String? = null

    @JSONField(name = "Logo")
    var companyLogo: String? = null

    @JSONField(name = "Cover")
    var companyCover: String? = null

    @JSONField(name = "Profile")
    var companyProfile: String? = null

    @JSONField(name = "FollowCount")
    var companyFollowerCountString: String? = null
    /**
     * A follower count of "12" reads as 12, while null or "n/a" read as 0.
     */
    val companyFollowerCount: Int
        get() = try {
            if (companyFollowerCountString != null) companyFollowerCountString!!.toInt() else 0
        } catch (e: Exception) {
            0
        }

    @JSONField(name = "AppCount")
    var companyAppCountString: String? = null
    /**
     * Uses the same zero fallback as the follower count, and the property name drops the company
     * prefix.
     */
    val appCount: Int
        get() = try {
            if (companyAppCountString != null) companyAppCountString!!.toInt() else 0
        } catch (e: Exception) {
            0
        }

    @JSONField(name = "ReplyCount")
    var companyReplyCountString: String? = null
    /**
     * The same pattern applies to ReplyCount.
     */
    val replyCount: Int
        get() = try {
            if (companyReplyCountString != null) companyReplyCountString!!.toInt() else 0
        } catch (e: Exception) {
            0
        }

    /**
     * Prints the raw strings rather than the parsed numbers, so bad input shows up as received.
     */
    override fun toString(): String {
        return "CompanyEntity(companyIdString=$companyIdString, companyName=$companyName, companyLogo=$companyLogo, companyCover=$companyCover, companyProfile=$companyProfile, companyFollowerCountString=$companyFollowerCountString, companyAppCountString=$companyAppCountString, companyReplyCountString=$companyReplyCountString)"
    }


}
