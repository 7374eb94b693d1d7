/*
 * Dismisses the dialog, if any, then finishes the activity held by the given load callback.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface

class FinishActivityOnDismissListener(private val callback: TopicDetailLoadCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        callback.activity.finish()
    }

}
