/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. A short toast.
 */
package com.leto.game.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void s(Context context, String message) {
        if (context == null || message == null) return;
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
