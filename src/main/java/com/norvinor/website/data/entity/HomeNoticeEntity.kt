/*
 * Maps a home notice record from fastjson, keeping the Id and display count as raw strings and
 * exposing numeric views of them. Text that is null or not a number reads as 0, and setting
 * displaySum writes its decimal text back into displaySumString.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class HomeNoticeEntity {

    @JSONField(name = "NoticeId")
    var noticeIdString: String? = null

    @JSONField(name = "Title")
    var title: String? = null

    @JSONField(name = "Content")
    var content: String? = null

    @JSONField(name = "jumpUrl")
    var jumpUrl: String? = null

    @JSONField(name = "releaseTime")
    var releaseTime: String? = null

    @JSONField(name = "endTime")
    var endTime: String? = null

    @JSONField(name = "postTime")
    var postTime: String? = null

    //true：强制阅读；false：非强制阅读。
    @JSONField(name = "isForce")
    var isForce = false

    @JSONField(name = "displaySum")
    var displaySumString: String? = null

    @JSONField(name = "Cover")
    var cover: String? = null

    @JSONField(name = "ButtonText")
    var buttonText: String? = null

    /**
     * Parses noticeIdString as a Long; for example, "42" gives 42, while null or "4x" give 0
     * because the catch covers NumberFormatException.
     */
    val noticeId: Long
        get() {
            return try {
                noticeIdString?.toLong() ?: 0
            } catch (e: java.lang.Exception) {
                0
            }
        }

    /**
     * Follows the same rule as noticeId but for Int; setting 3 stores "3", and text too large for
     * Int, such as "3000000000", reads as 0.
     */
    var displaySum: Int
        get() {
            return try {
                displaySumString?.toInt() ?: 0
            } catch (e: java.lang.Exception) {
                0
            }
        }
        set(sum) {
            this.displaySumString=sum.toString()
        }

    override fun toString(): String {
        return "NoticeEntity(noticeIdString=$noticeIdString, title=$title, content=$content, jumpUrl=$jumpUrl, releaseTime=$releaseTime, endTime=$endTime, postTime=$postTime, isForce=$isForce, displaySumString=$displaySumString, cover=$cover, buttonText=$buttonText)"
    }

}
