/*
 * A mutable Serializable holder whose fields start at 0 or null and are filled by whoever builds
 * it; toString lists every field except file.
 */
package com.norvinor.website.data.entity

import java.io.File
import java.io.Serializable

/**
 * A local file picked by the user, with the names derived from it: title is the name without its
 * extension, displayName the name shown (and editable) in the import dialog.
 */
open class MimeTypeFile : Serializable {
    var id: Long = 0
    var file: File? = null
    var path: String? = null
    var size: Long = 0
    var extension: String? = null
    var title: String? = null
    var displayName: String? = null

    override fun toString(): String {
        return "MimeTypeFile(id=$id, path=$path, size=$size, extension=$extension, title=$title, displayName=$displayName)"
    }
}
