/*
 * Kotlin shorthand: "Tag".logDebug("msg") writes msg at debug level under Tag.
 */
package com.norvinor.core.graphics2

/**
 * Logs [msg] through [LogUtil] with this string as the tag.
 */
fun String.logDebug(msg: String) {
    LogUtil.d(this, msg)
}
