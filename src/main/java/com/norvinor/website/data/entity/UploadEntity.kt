/*
 * Binds an upload reply: the result Code and Message, plus the filelink key read into fileLink.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class UploadEntity : Serializable {
    @JSONField(name = "Code")
    var code = 0

    @JSONField(name = "Message")
    var message = ""

    /**
     * 附件地址
     */
    @JSONField(name = "filelink")
    var fileLink = ""

}
