/*
 * Starts and runs one H5 game screen. showGameWithGameInfo checks that the game has a URL, records
 * it as last played and starts this activity with the game's id, name, URL and optional page name
 * as extras. onCreate builds a full-screen web view with JavaScript and DOM storage on, exposes a
 * BaseGameJs as "GameJs", loads the game and starts the play clock. onDestroy turns the elapsed
 * time into seconds and tells the play-time, exit-info and state callbacks before it tears the web
 * view down.
 */
package com.cmcm.cmgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.IGameStateCallback;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.model.ReportSource;
import com.cmcm.cmgame.utils.JsonUtils;
import com.lzy.okgo.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Plays one H5 game in a web view with the game bridge (BaseGameJs, "GameJs"). Opening it puts
 * the game first in the recent plays; leaving it (back asks first) reports the play time.
 */
public class H5GameActivity extends Activity {

    private static final String EXTRA_GAME_ID = "ext_game_id";
    private static final String EXTRA_GAME_NAME = "ext_game_name";
    private static final String EXTRA_GAME_URL = "ext_game_url";
    private static final String EXTRA_PAGE_NAME = "ext_page_name";

    private WebView webView;
    private String gameId;
    private String gameName;
    /**
     * Elapsed-realtime milliseconds at creation; this clock ignores wall-clock changes, so the
     * play time onDestroy derives can't jump.
     */
    private long startTime;
    private AlertDialog quitDialog;
    /** Set while a reward ad closes because the game is being left, not by the player. */
    private boolean clearTTRewardFlag;

    public static void showGameWithGameInfo(Context context, GameInfo gameInfo, ReportSource source) {
        // Without a context, a game or a non-empty URL nothing happens, and the game is not added
        // to the recent plays either.
        if (context == null || gameInfo == null || TextUtils.isEmpty(gameInfo.getGameUrl())) {
            return;
        }
        // The recent plays are updated here, before the activity starts, not when the page loads.
        CmGameSdk.addLastPlayGame(gameInfo.getGameId());
        Intent intent = new Intent(context, H5GameActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameInfo.getGameId());
        intent.putExtra(EXTRA_GAME_NAME, gameInfo.getName());
        intent.putExtra(EXTRA_GAME_URL, gameInfo.getGameUrl());
        if (source != null) {
            intent.putExtra(EXTRA_PAGE_NAME, source.pageName);
        }
        // A non-activity context has no task to join, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);
        setTitle(gameName);

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access is off, so the page cannot open local files through file URLs.
        settings.setAllowFileAccess(false);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge object is reachable from the page's JavaScript as window.GameJs.
        webView.addJavascriptInterface(new BaseGameJs(), "GameJs");
        // The page goes where the app's HTTP setting sends every request.
        String gameUrl = getIntent().getStringExtra(EXTRA_GAME_URL);
        // HttpUrl.parse returns null for anything that isn't an http or https URL, and such a URL
        // is loaded unchanged.
        HttpUrl parsed = HttpUrl.parse(gameUrl);
        webView.loadUrl(parsed == null ? gameUrl : HttpUtils.toStubServer(parsed).toString());

        // The play clock starts once the page load is requested.
        startTime = SystemClock.elapsedRealtime();
        IGameStateCallback stateCallback = CmGameSdk.getGameStateCallback();
        if (stateCallback != null) {
            stateCallback.gameStateCallback(CmGameSdk.GAME_STATE_START);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the dialog is up is ignored, so dialogs never stack.
        if (isQuitDialogIsShowing()) {
            return;
        }
        // Back never closes the game directly: only the positive button finishes, and the negative
        // button just dismisses the dialog.
        quitDialog = new AlertDialog.Builder(this)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("继续玩", null)
                .show();
    }

    public boolean isQuitDialogIsShowing() {
        return quitDialog != null && quitDialog.isShowing();
    }

    /**
     * Stored and returned as is; this class itself never sets or reads the flag.
     */
    public boolean getClearTTRewardFlag() {
        return clearTTRewardFlag;
    }

    public void setClearTTRewardFlag(boolean clearTTRewardFlag) {
        this.clearTTRewardFlag = clearTTRewardFlag;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so that it does not outlive its finishing window.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        // Integer division truncates, so 59,999 ms gives 59 seconds and anything under one second
        // gives 0.
        int playSeconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        IGamePlayTimeCallback playTimeCallback = CmGameSdk.getGamePlayTimeCallback();
        if (playTimeCallback != null) {
            playTimeCallback.gamePlayTimeCallback(gameId, playSeconds);
        }
        // Passed to GameDataRequest whether or not the host set a play-time callback.
        GameDataRequest.reportPlayDuration(gameId, playSeconds);
        IGameExitInfoCallback exitInfoCallback = CmGameSdk.getGameExitInfoCallback();
        if (exitInfoCallback != null) {
            // A map, so JsonUtils.toJson yields one object with the keys gameId, gameName and
            // playTime.
            Map<String, Object> info = new HashMap<>();
            info.put("gameId", gameId);
            info.put("gameName", gameName);
            info.put("playTime", playSeconds);
            exitInfoCallback.gameExitInfoCallback(JsonUtils.toJson(info));
        }
        IGameStateCallback stateCallback = CmGameSdk.getGameStateCallback();
        if (stateCallback != null) {
            stateCallback.gameStateCallback(CmGameSdk.GAME_STATE_EXIT);
        }
        if (webView != null) {
            // The bridge is removed before destroy so the page can no longer call it while the
            // view is torn down.
            webView.removeJavascriptInterface("GameJs");
            webView.destroy();
        }
        super.onDestroy();
    }
}
