/*
 * Shows a vertical page with the recent-play strip on top and a list of every game below it,
 * filled from CmGameSdk.getGameInfoList(). inflate(Activity) must run first: it sets the SDK up,
 * builds both children and does the first fill, and until then showGames does nothing. While the
 * view is attached, a local "action_refresh_game_list" broadcast makes it refill the list on the
 * UI thread. The list-ready callback fires once per view, on the first fill that has games.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.search.SearchResultAdapter;
import com.cmcm.cmgame.view.CmGameRecentPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * The game centre's page: the recent plays above the list of all games. The list follows the
 * game data (the cached copy first, then the server's on "action_refresh_game_list"); a click
 * opens the game.
 */
public class GameView extends LinearLayout {

    private RecyclerView gameListView;
    private SearchResultAdapter adapter;
    /**
     * Set on the first non-empty fill, so IGameListReadyCallback is told once per view however
     * many refreshes follow.
     */
    private boolean listReadyTold;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // post runs the refill on the view's UI thread, whatever thread sent the broadcast.
            post(new Runnable() {
                @Override
                public void run() {
                    showGames();
                }
            });
        }
    };

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Sets the SDK up for the activity's app and builds the page.
     */
    public void inflate(Activity activity) {
        CmGameSdk.initCmGameSdk(activity.getApplication(), null);
        removeAllViews();
        addView(new CmGameRecentPlayView(activity), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gameListView = new RecyclerView(activity);
        gameListView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SearchResultAdapter(true, null);
        gameListView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the height left under the recent plays.
        addView(gameListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        showGames();
    }

    private void showGames() {
        // Guards against a refresh broadcast that arrives before inflate has built the adapter.
        if (adapter == null) {
            return;
        }
        List<GameInfo> games = CmGameSdk.getGameInfoList();
        for (GameInfo game : games) {
            // The show type is set on the GameInfo objects the SDK returned, not on copies; the
            // copy below copies only the list.
            game.setShowType(0);
        }
        // The adapter gets its own list, so later adds or removes on the SDK's list don't reach
        // it.
        adapter.setData(new ArrayList<>(games), null);
        if (!games.isEmpty() && !listReadyTold) {
            listReadyTold = true;
            IGameListReadyCallback callback = CmGameSdk.getGameListReadyCallback();
            if (callback != null) {
                callback.onGameListReady();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so a detached page holds no
        // receiver and ignores refreshes.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver, new IntentFilter("action_refresh_game_list"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDetachedFromWindow();
    }
}
