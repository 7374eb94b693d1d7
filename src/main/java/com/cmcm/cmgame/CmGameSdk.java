/*
 * Static facade of the game centre. initCmGameSdk sets the app info and app context, loads the
 * cached game data and asks for a fresh game list, and the game lookups read that data from
 * GameDataStore. Recent plays are a JSON list of game ids kept under one preference key;
 * addLastPlayGame caps and reorders it, then broadcasts a change inside the process. Each host
 * callback has one static slot, replaced by its setter and cleared by its remover.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.ad.GameDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.CompatUtil;
import com.cmcm.cmgame.utils.GameLauncher;
import com.cmcm.cmgame.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The game centre's entry points: setup, the game list and recent plays, starting a game, and the
 * host app's callbacks.
 */
public class CmGameSdk {

    /** A game page was opened / left. */
    public static final int GAME_STATE_START = 1;
    public static final int GAME_STATE_EXIT = 2;

    /**
     * Preference key of the recent-play ids, stored as a JSON string list through CompatUtil.
     */
    private static final String LAST_PLAY_PREF_NAME = "key_last_play_game_ids";
    /** How many recent plays are kept. */
    private static final int LAST_PLAY_MAX = 20;

    private static CmGameAppInfo appInfo;
    /**
     * Held weakly so that a view set here is not kept alive by this static field; getMoveView
     * returns null once the view is collected.
     */
    private static WeakReference<View> moveView;

    /**
     * Each slot holds one listener, and setting another replaces it.
     */
    private static IAppCallback gameClickCallback;
    private static IGamePlayTimeCallback gamePlayTimeCallback;
    private static IGameAdCallback gameAdCallback;
    private static IGameAccountCallback gameAccountCallback;
    private static IGameExitInfoCallback gameExitInfoCallback;
    private static IGameStateCallback gameStateCallback;
    private static IGameListReadyCallback gameListReadyCallback;

    /**
     * Sets the SDK up once for the app: its context and app id, then the cached game data and a
     * refresh of the game list from the server.
     */
    public static synchronized void initCmGameSdk(Application application, CmGameAppInfo info) {
        // Once AppContext reports the SDK enabled, repeat calls return at once and the first app
        // info stays.
        if (AppContext.isSdkEnabled()) {
            return;
        }
        // Without info, the package name serves as the app id.
        appInfo = info != null ? info : new CmGameAppInfo(application.getPackageName());
        AppContext.init(application);
        GameDataStore.loadCache(application);
        GameDataRequest.refreshGameList(false);
    }

    public static CmGameAppInfo getCmGameAppInfo() {
        if (appInfo == null) {
            Context context = AppContext.getContext();
            // Made on the first read when init has not set one, from AppContext's context if there
            // is one; the result is kept for later reads.
            appInfo = new CmGameAppInfo(context == null ? "" : context.getPackageName());
        }
        return appInfo;
    }

    /**
     * Logs the player in (a guest account the first time), then fetches the game token.
     */
    public static void initCmGameAccount() {
        if (!AppContext.isSdkEnabled()) {
            // Before the SDK is enabled, no login happens.
            return;
        }
        AccountManager.getInstance().login();
    }

    public static List<GameInfo> getGameInfoList() {
        CmGameSdkInfo sdkInfo = GameDataStore.getSdkInfo();
        if (sdkInfo == null || sdkInfo.getGameList() == null) {
            // When there is no data yet, or no list in it, a new empty list is returned rather
            // than null.
            return new ArrayList<>();
        }
        return sdkInfo.getGameList();
    }

    public static GameInfo getGameInfoByGameId(String gameId) {
        // Null or empty ids find nothing; otherwise a linear scan returns the first game with an
        // equal id.
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }
        for (GameInfo info : getGameInfoList()) {
            if (gameId.equals(info.getGameId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The games played last, most recent first; games no longer in the list are left out.
     */
    public static List<GameInfo> getLastPlayGameInfoList() {
        List<GameInfo> result = new ArrayList<>();
        // Keeps the saved order, most recent first.
        for (String gameId : getLastPlayGameIds()) {
            GameInfo info = getGameInfoByGameId(gameId);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    private static List<String> getLastPlayGameIds() {
        String saved = CompatUtil.getString(LAST_PLAY_PREF_NAME, "");
        // When nothing is saved, or the JSON parses to null, the result is an empty list.
        if (TextUtils.isEmpty(saved)) {
            return new ArrayList<>();
        }
        List<String> ids = JsonUtils.fromJson(new TypeToken<List<String>>() {
        }, saved);
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * Puts the game first in the recent plays and tells the recent-play views.
     */
    public static void addLastPlayGame(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<String> ids = getLastPlayGameIds();
        // Removing the id first keeps it in the list at most once: [a, b, c] with b added becomes
        // [b, a, c].
        ids.remove(gameId);
        ids.add(0, gameId);
        // With more than LAST_PLAY_MAX ids, the oldest ones at the end are dropped, so a 21st
        // entry falls off.
        while (ids.size() > LAST_PLAY_MAX) {
            ids.remove(ids.size() - 1);
        }
        CompatUtil.putString(LAST_PLAY_PREF_NAME, JsonUtils.toJson(ids));
        Context context = AppContext.getContext();
        if (context != null) {
            // Sent through LocalBroadcastManager, so only receivers in this process get it;
            // without a context nothing is sent, but the list is still saved.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cmgamesdk_notifychange"));
        }
    }

    /**
     * Starts the game with this id; an id not in the game list starts nothing.
     */
    public static void startH5Game(String gameId) {
        // Looks the id up in the cached list, so a game not loaded yet cannot start.
        GameInfo info = getGameInfoByGameId(gameId);
        if (info != null) {
            GameLauncher.launch(info, null);
        }
    }

    public static void setMoveView(View view) {
        // Null clears the reference.
        moveView = view == null ? null : new WeakReference<>(view);
    }

    public static View getMoveView() {
        return moveView == null ? null : moveView.get();
    }

    public static void setGameClickCallback(IAppCallback callback) {
        gameClickCallback = callback;
    }

    public static void removeGameClickCallback() {
        gameClickCallback = null;
    }

    public static IAppCallback getGameClickCallback() {
        return gameClickCallback;
    }

    public static void setGamePlayTimeCallback(IGamePlayTimeCallback callback) {
        gamePlayTimeCallback = callback;
    }

    public static void removeGamePlayTimeCallback() {
        gamePlayTimeCallback = null;
    }

    public static IGamePlayTimeCallback getGamePlayTimeCallback() {
        return gamePlayTimeCallback;
    }

    public static void setGameAdCallback(IGameAdCallback callback) {
        gameAdCallback = callback;
    }

    public static void removeGameAdCallback() {
        gameAdCallback = null;
    }

    public static IGameAdCallback getGameAdCallback() {
        return gameAdCallback;
    }

    public static void setGameAccountCallback(IGameAccountCallback callback) {
        gameAccountCallback = callback;
    }

    public static void removeGameAccountCallback() {
        gameAccountCallback = null;
    }

    public static IGameAccountCallback getGameAccountCallback() {
        return gameAccountCallback;
    }

    public static void setGameExitInfoCallback(IGameExitInfoCallback callback) {
        gameExitInfoCallback = callback;
    }

    public static void removeGameExitInfoCallback() {
        gameExitInfoCallback = null;
    }

    public static IGameExitInfoCallback getGameExitInfoCallback() {
        return gameExitInfoCallback;
    }

    public static void setGameStateCallback(IGameStateCallback callback) {
        gameStateCallback = callback;
    }

    public static void removeGameStateCallback() {
        gameStateCallback = null;
    }

    public static IGameStateCallback getGameStateCallback() {
        return gameStateCallback;
    }

    public static void setGameListReadyCallback(IGameListReadyCallback callback) {
        gameListReadyCallback = callback;
    }

    public static void removeGameListReadyCallback() {
        gameListReadyCallback = null;
    }

    public static IGameListReadyCallback getGameListReadyCallback() {
        return gameListReadyCallback;
    }
}
