package com.norvinor.website.ui.fragment

import android.content.DialogInterface
import android.view.KeyEvent

// Consumes the release of the back key so the dialog is not cancelled by it.
class BackKeyListener internal constructor() : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true only for the release of the back key; the press is not consumed.
        return event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
    }
}
