/*
 * Dismisses the given support-library AlertDialog when its attached view is clicked.
 */
package com.norvinor.website.ui.activity

import android.support.v7.app.AlertDialog
import android.view.View

class DialogCloseSupportListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
