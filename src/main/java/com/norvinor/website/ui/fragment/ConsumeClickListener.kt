/*
 * Empty click handler; setting it makes a view swallow taps without acting.
 */
package com.norvinor.website.ui.fragment

import android.view.View

internal object ConsumeClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
