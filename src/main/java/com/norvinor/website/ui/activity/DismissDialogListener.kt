/*
 * Shared dialog button listener that dismisses its dialog whichever button is pressed.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface

val DismissDialogListener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
