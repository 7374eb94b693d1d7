/*
 * Maps the reply that lists article types, each an id and name pair held in the nested ArticleType
 * class, along with the reply code and message.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class ArticleTypeListEntity : Serializable {
    @JSONField(name = "Code")
    var code: Int = 0

    @JSONField(name = "Message")
    var message: String = ""

    @JSONField(name = "Data")
    var data: ArrayList<ArticleType> = ArrayList()

    class ArticleType : Serializable {
        @JSONField(name = "TypeId")
        var id: Int = 0

        @JSONField(name = "TypeName")
        var name: String = ""
    }
}
