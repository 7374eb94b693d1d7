package com.norvinor.website.util

import android.webkit.MimeTypeMap
import java.util.LinkedHashMap
import java.util.Locale

class MimeTypeUtil {
    /**
     * All state lives in the companion, so there is one table for the process and every call reads
     * the same entries.
     */
    companion object {
        /**
         * LinkedHashMap keeps entries in the order the init block adds them, so iterating
         * MIME_TYPES follows that order.
         */
        private val mimeTypes: MutableMap<String, String?> = LinkedHashMap()
        /**
         * Returns the same map instance, not a copy, typed as Map so callers cannot add entries
         * through this property.
         */
        val MIME_TYPES: Map<String, String?>
            get() = mimeTypes

        /**
         * Looks the extension up in the system table first and falls back to the
         * built-in table, then to a wildcard type.
         */
        fun getMimeType(key: String?): String? {
            // Only the system lookup sees the lowercased key; Locale.CHINA fixes the case rules
            // regardless of the device locale.
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(key?.lowercase(Locale.CHINA))
            return if (mimeType == null || mimeType.isEmpty()) {
                key?.let { mimeTypes[it] } ?: "*/*"
            } else {
                mimeType
            }
        }

        init {
            mimeTypes["apk"] = "application/vnd.android.package-archive"
            mimeTypes[""] = ""
            mimeTypes["avi"] = "video/x-msvideo"
            mimeTypes["bin"] = "application/octet-stream"
            mimeTypes["bmp"] = "image/bmp"
            mimeTypes[""] = "text/plain"
            mimeTypes["class"] = "application/octet-stream"
            mimeTypes["conf"] = "text/plain"
            mimeTypes[""] = "text/plain"
            mimeTypes["doc"] = "application/msword"
            mimeTypes[""] =
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            mimeTypes[""] = "application/vnd.ms-excel"
            mimeTypes[""] =
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            mimeTypes[""] = "application/octet-stream"
            mimeTypes["gif"] = "image/gif"
            mimeTypes["gtar"] = "application/x-gtar"
            mimeTypes[""] = "application/x-gzip"
            mimeTypes[""] = "text/plain"
            mimeTypes[""] = "text/html"
            mimeTypes["html"] = "text/html"
            mimeTypes["jar"] = "application/java-archive"
            mimeTypes["java"] = "text/plain"
            mimeTypes["jpeg"] = "image/jpeg"
            mimeTypes["jpg"] = "image/jpeg"
            mimeTypes[""] = "application/x-javascript"
            mimeTypes["log"] = "text/plain"
            mimeTypes[""] = "audio/x-mpegurl"
            mimeTypes[""] = "audio/mp4a-latm"
            mimeTypes[""] = "audio/mp4a-latm"
            mimeTypes[""] = "audio/mp4a-latm"
            mimeTypes[""] = "video/vnd.mpegurl"
            mimeTypes[""] = "video/x-m4v"
            mimeTypes[""] = "video/quicktime"
            mimeTypes[""] = "audio/x-mpeg"
            mimeTypes[""] = "audio/mpeg"
            mimeTypes[""] = "video/mp4"
            mimeTypes[""] = "application/vnd.mpohun.certificate"
            mimeTypes[""] = "video/mpeg"
            mimeTypes["mpeg"] = "video/mpeg"
            mimeTypes[""] = "video/mpeg"
            mimeTypes[""] = "video/mp4"
            mimeTypes["mpga"] = "audio/mpeg"
            mimeTypes["msg"] = "application/vnd.ms-outlook"
            mimeTypes["ogg"] = "audio/ogg"
            mimeTypes["pdf"] = "application/pdf"
            mimeTypes["png"] = "image/png"
            mimeTypes[""] = "application/vnd.ms-powerpoint"
            mimeTypes[""] = "application/vnd.ms-powerpoint"
            mimeTypes[""] =
                "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            mimeTypes["prop"] = "text/plain"
            mimeTypes[""] = "text/plain"
            mimeTypes[""] = "audio/x-pn-realaudio"
            mimeTypes[""] = "application/rtf"
            mimeTypes[""] = "text/plain"
            mimeTypes[""] = "application/x-tar"
            mimeTypes[""] = "application/x-compressed"
            mimeTypes["txt"] = "text/plain"
            mimeTypes["wav"] = "audio/x-wav"
            mimeTypes[""] = ""
            mimeTypes[""] = ""
            mimeTypes[""] = "application/vnd.ms-works"
            // The system table is consulted first, so this entry only decides the result when
            // MimeTypeMap has no type for "xml".
            mimeTypes["xml"] = "text/plain"
            mimeTypes[""] = "application/x-compress"
            mimeTypes["zip"] = "application/x-zip-compressed"
            mimeTypes[""] = "*/*"
        }
    }
}
