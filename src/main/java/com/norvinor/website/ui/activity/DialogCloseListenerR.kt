/*
 * Dismisses the given AlertDialog whenever the view it is set on gets clicked.
 */
package com.norvinor.website.ui.activity

import android.app.AlertDialog
import android.view.View

class DialogCloseListenerR(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
