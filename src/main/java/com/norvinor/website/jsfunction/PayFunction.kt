/*
 * Gives the web page in WXH5Activity two script-callable methods: one finishes that activity, the
 * other shows a message as a toast.
 */
package com.norvinor.website.jsfunction

import android.webkit.JavascriptInterface
import com.norvinor.website.ui.activity.WXH5Activity
import com.norvinor.website.util.dialog.UiHelper

class PayFunction(private val activity: WXH5Activity) {

    @JavascriptInterface
    fun appGoBack() {
        activity.finish()
    }

    @JavascriptInterface
    fun showToast(message: String) {
        UiHelper.showToast(activity, message)
    }

}
