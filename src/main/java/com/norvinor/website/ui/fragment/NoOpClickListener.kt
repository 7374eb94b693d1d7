/*
 * Shared listener that consumes taps without acting on them.
 */
package com.norvinor.website.ui.fragment

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        //什么也不处理
    }
}
