/*
 * Answers every account sync with failure: the listener's onFail gets code "-1" at once, on the
 * caller's thread. None of the user fields are read, and a null listener makes the call do
 * nothing.
 */
package com.vallavan.lib.leto;

import android.content.Context;

import com.leto.game.base.listener.SyncUserInfoListener;

/**
 * Stand-in for the Leto platform's account sync. The platform cannot be had, so a sync fails the
 * way it does when the platform refuses it: the listener hears onFail.
 */
public class MgcAccountManager {

    public static void syncAccount(Context context, String userId, String nickname, String avatar,
                                   String phone, boolean guest, SyncUserInfoListener listener) {
        if (listener != null) {
            listener.onFail("-1", "game platform unavailable");
        }
    }
}
