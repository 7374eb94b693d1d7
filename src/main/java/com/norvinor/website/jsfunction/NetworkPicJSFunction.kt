/*
 * Page script calls select with a picture URL, which is forwarded to the emotion callback when one
 * exists.
 */
package com.norvinor.website.jsfunction

import android.webkit.JavascriptInterface
import com.norvinor.website.emotion.EmotionFragment

class NetworkPicJSFunction(private val listener: EmotionFragment.EmotionCallback?) {
    @JavascriptInterface
    fun select(url: String) {
        listener?.onEmotionChosen(url)
    }
}
