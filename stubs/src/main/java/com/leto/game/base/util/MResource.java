/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Resource ids by name (R.type.name).
 */
package com.leto.game.base.util;

import android.content.Context;

public class MResource {
    /** The id of "R.drawable.x" (or "drawable.x"), 0 when there is none. */
    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length < 2) return 0;
        String type = parts[parts.length - 2];
        String entry = parts[parts.length - 1];
        return context.getResources().getIdentifier(entry, type, context.getPackageName());
    }
}
