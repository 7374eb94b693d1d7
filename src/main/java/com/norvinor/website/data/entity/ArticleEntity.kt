/*
 * Maps one article from JSON, including author and honor details, and formats its click and
 * comment counts for display. The class is Serializable, and ArticleDetailEntity extends it.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import java.text.DecimalFormat

open class ArticleEntity : Serializable {
    @JSONField(name = "ArticleId")
    var articleId: Int = 0

    @JSONField(name = "Type")
    var type: Int = 0

    @JSONField(name = "AppIds")
    var appIds: String = ""

    @JSONField(name = "Title")
    var title: String = ""

    @JSONField(name = "Cover")
    var cover: String = ""

    @JSONField(name = "Content")
    var content: String = ""

    @JSONField(name = "Icon")
    var icon: String = ""

    @JSONField(name = "Status")
    var status: Int = 0

    @JSONField(name = "Hits")
    var clicks: Int = 0

    @JSONField(name = "Recount")
    var comments: Int = 0

    @JSONField(name = "PostDate")
    var postDate: String = ""

    @JSONField(name = "NickName")
    var nickname: String = ""

    @JSONField(name = "Avatar")
    var avatar: String = ""

    @JSONField(name = "UserId")
    var userId: String = ""

    @JSONField(name = "HonorId")
    var honorId: String = ""

    @JSONField(name = "HonorName")
    var honorName: String = ""

    /**
     * A count of 10000 or more is shown in units of 万 (ten thousand) with at most one decimal. For
     * example, 12345 / 10000 = 1.2345, which formats as "1.2万", and 10000 gives "1万"; 9999 stays
     * "9999".
     */
    fun getClicksStr(): String {
        return if (clicks >= 10000) {
            DecimalFormat("#.#").format(clicks / 10000F) + "万"
        } else {
            clicks.toString()
        }
    }

    /**
     * Uses the same rule as getClicksStr for the comment count, so 25000 gives "2.5万".
     */
    fun getCommentsStr(): String {
        return if (comments >= 10000) {
            DecimalFormat("#.#").format(comments / 10000F) + "万"
        } else {
            comments.toString()
        }
    }
}
