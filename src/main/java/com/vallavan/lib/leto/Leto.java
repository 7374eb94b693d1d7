/*
 * Offers one shared instance whose game-centre and game-launch calls only show a short toast and
 * open nothing. The game id is not read, and a null context makes the calls do nothing.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Leto mini-game platform's entry point. The platform (its game centre and its
 * game runtime) cannot be had, so opening the centre or a game shows that it is not available and
 * opens nothing.
 */
public class Leto {

    private static final Leto INSTANCE = new Leto();

    public static Leto getInstance() {
        return INSTANCE;
    }

    public void startGameCenter(Context context) {
        unavailable(context);
    }

    public void jumpMiniGameWithAppId(Context context, String gameId) {
        unavailable(context);
    }

    private void unavailable(Context context) {
        if (context != null) {
            Toast.makeText(context, "小游戏中心暂不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
