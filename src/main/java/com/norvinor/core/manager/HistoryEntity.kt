/*
 * One tag history record: id, time added, view count and JSON content, all mutable.
 */
package com.norvinor.core.manager

class HistoryEntity {
    var id: String? = null
    var addDate: Long? = 0L
    var seeCount: Long? = 0L
    var content: String = ""

    override fun toString(): String {
        return "HistoryEntity(id=$id, addDate=$addDate, seeCount=$seeCount, content=$content)"
    }

}
