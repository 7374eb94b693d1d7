/*
 * Opens a chosen game. It first calls the host app's click callback with the game id and name. It
 * then passes the game and its report source to RewardAdHelper along with the SDK context.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.ad.express.RewardAdHelper;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.model.ReportSource;

/**
 * Opens a game the user picked: tells the host app, then starts the game page (asking for the
 * games' permissions first when needed).
 */
public class GameLauncher {

    public static void launch(GameInfo gameInfo, ReportSource source) {
        if (gameInfo == null) {
            return;
        }
        IAppCallback callback = CmGameSdk.getGameClickCallback();
        // The host callback is optional; the game still opens without it.
        if (callback != null) {
            callback.gameClickCallback(gameInfo.getGameId(), gameInfo.getName());
        }
        Context context = AppContext.getContext();
        // Without a context the game is not opened, even though the click callback has already
        // run.
        if (context != null) {
            RewardAdHelper.launchGame(context, gameInfo, source);
        }
    }
}
