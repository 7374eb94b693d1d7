/*
 * Maps the response fields shared by every API reply: Code, Message, PageIndex, PageSize and
 * RowCount. Each numeric field is stored as the string received and exposed through an Int
 * property. That property parses the string on every read and writes its decimal text back on set.
 * A parse failure prints a stack trace and returns a fixed fallback instead of throwing.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

open class BaseJsonEntity : Serializable {
    /**
     * The wire value is kept as text, so a non-numeric Code does not make deserialization fail.
     */
    @JSONField(name = "Code")
    var codeString: String? = ""

    var code: Int
        get() = try {
            // Returns -1 for a null or unparseable code, so callers can tell it apart from a real
            // non-negative code.
            codeString?.toInt() ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        set(code) {
            codeString = code.toString()
        }

    @JSONField(name = "Message")
    var message: String? = ""

    @JSONField(name = "PageIndex")
    var pageIndexString: String? = ""

    var pageIndex: Int
        get() = try {
            // Falls back to 1, the first page, rather than 0.
            pageIndexString?.toInt() ?: 1
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }
        set(pageIndex) {
            pageIndexString = pageIndex.toString()
        }

    @JSONField(name = "PageSize")
    var pageSizeString: String? = ""

    var pageSize: Int
        get() = try {
            // Falls back to 0, the same value as rowCount below.
            pageSizeString?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        set(pageSize) {
            pageSizeString = pageSize.toString()
        }

    @JSONField(name = "RowCount")
    var rowCountString: String? = ""

    var rowCount: Int
        get() = try {
            rowCountString?.toInt() ?:0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        set(rowCount) {
            rowCountString = rowCount.toString()
        }

    /**
     * Goes through the code setter, so init(200, "ok") leaves codeString as "200".
     */
    fun init(code: Int, message: String?) {
        this.code = code
        this.message = message
    }

    override fun toString(): String {
        return "BaseJsonEntity(codeString=$codeString, message=$message, pageIndexString=$pageIndexString, pageSizeString=$pageSizeString, rowCountString=$rowCountString)"
    }

}
