/*
 * Empty click handler that absorbs taps on a view without acting.
 */
package com.norvinor.website.ui.fragment

import android.view.View

internal object ContentClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
