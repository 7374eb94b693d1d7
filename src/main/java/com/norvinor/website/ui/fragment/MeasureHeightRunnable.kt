/*
 * Copies the view's measured height into the fragment's screenHeight; this reads zero if run
 * before measuring.
 */
package com.norvinor.website.ui.fragment

import android.view.View

class MeasureHeightRunnable(
    private val view: View,
    private val postFragment: PostCommentDialogFragment
) : Runnable {
    override fun run() {
        postFragment.screenHeight = view.measuredHeight
    }
}
