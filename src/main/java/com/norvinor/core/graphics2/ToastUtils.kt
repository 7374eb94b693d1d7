/*
 * Shows a short toast, doing nothing when the message is null.
 */
package com.norvinor.core.graphics2

import android.content.Context
import android.widget.Toast

class ToastUtils {
    companion object {
        fun showToast(context: Context?, msg: String?) {
            if (msg != null)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
