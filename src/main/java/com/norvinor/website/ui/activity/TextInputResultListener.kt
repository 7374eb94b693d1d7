/*
 * Copies each change of a dialog's input text into a shared reference, where the caller reads the
 * latest value.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface
import com.norvinor.website.ui.widget.AlertDialogFragment
import kotlin.jvm.internal.Ref

class TextInputResultListener(private val ref: Ref.ObjectRef<CharSequence?>) : AlertDialogFragment.TextChangeListener {
    override fun onInputChanged(dialog: DialogInterface, text: CharSequence?) {
        ref.element = text
    }
}
