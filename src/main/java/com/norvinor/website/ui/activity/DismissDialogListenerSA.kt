/*
 * Singleton dialog button handler that only dismisses the dialog it belongs to.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface

object DismissDialogListenerSA : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
