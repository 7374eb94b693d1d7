/*
 * Maps one page of an article list reply: the status code and message, the page index and size,
 * and the articles on that page.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class ArticleListEntity : Serializable {
    @JSONField(name = "Code")
    var code: Int = 0

    @JSONField(name = "PageIndex")
    var pageIndex: Int = 0

    @JSONField(name = "PageSize")
    var pageSize: Int = 0

    @JSONField(name = "Message")
    var message: String = ""

    @JSONField(name = "Data")
    var data: ArrayList<ArticleEntity> = ArrayList()
}
