/*
 * Holds a mutable, process-wide application name, null until something assigns it.
 */
package com.norvinor.core.constants

class Constants {
    companion object{
        /**
         * 应用信息
         */
        @JvmField var appName: String? = null
    }
}
