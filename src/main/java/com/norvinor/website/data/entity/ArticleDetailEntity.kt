/*
 * Extends an article with the reply's code and message and the apps linked to the article.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

class ArticleDetailEntity : ArticleEntity() {
    @JSONField(name = "Code")
    var code: Int = 0

    @JSONField(name = "Message")
    var message: String = ""

    @JSONField(name = "Apps")
    var apps: ArrayList<AppEntity> = ArrayList()
}
