/*
 * Hosts the CmGameSdk game centre: onCreate sets the layout, sizes a spacer view to the status bar
 * height, inflates the GameView, and registers this activity for each SDK callback. onDestroy
 * removes each of those registrations and clears the move view, so the SDK stops calling back into
 * an activity that is gone. All the callback methods only write log lines.
 */
package com.norvinor.website.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.R;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.IGameListReadyCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.IGameStateCallback;

public class BQMiniGameCentreActivity extends BaseActivity implements IAppCallback, IGamePlayTimeCallback,
        IGameAdCallback, IGameAccountCallback,
        IGameExitInfoCallback, IGameStateCallback, IGameListReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_betweenqq_main);
        // Below API 21 it shows a toast and calls finish(); finish() only schedules the close, so
        // the setup below still runs in this call.
        if (Build.VERSION.SDK_INT < 21) {
            Toast.makeText(this, "不支持低版本，仅支持android 5.0或以上版本!",
                    Toast.LENGTH_LONG).show();
            finish();
        }
        // The spacer's height is set to the status bar height so the content under it starts below
        // the bar; the null check lets layouts without ll_move skip this, and the cast expects a
        // RelativeLayout parent.
        RelativeLayout moveView = this.findViewById(R.id.ll_move);
        if (moveView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
            int y = ScreenUtil.getStatusBarHeight(currentActivity);
            layoutParams.height = y;
            moveView.setLayoutParams(layoutParams);
        }
        GameView gameView = this.findViewById(R.id.game_view);
        // The game list appears only after this inflate, which needs the activity.
        gameView.inflate(this);
        //----------------------游戏点击回调----------------
        CmGameSdk.setGameClickCallback(this);
        //----------------------通用回调实例----------------
        CmGameSdk.setGamePlayTimeCallback(this);
        CmGameSdk.setGameAdCallback(this);

        // 初始化账户系统
        CmGameSdk.initCmGameAccount();
        CmGameSdk.setGameAccountCallback(this);

        CmGameSdk.setGameExitInfoCallback(this);
        CmGameSdk.setGameStateCallback(this);
        CmGameSdk.setGameListReadyCallback(this);
    }

    /**
     * Each of the callbacks below logs under the same tag, so one log filter shows every SDK event
     * from this screen.
     */
    @Override
    public void gameClickCallback(String gameId, String gameName) {
        Log.d("cmgamesdk_Main2Activity", gameName + "----" + gameId);
    }

    @Override
    public void gamePlayTimeCallback(String gameId, int playTimeInSeconds) {
        Log.d("cmgamesdk_Main2Activity", "play game ："
                + gameId + "playTimeInSeconds : " + playTimeInSeconds);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmGameSdk.removeGameClickCallback();
        CmGameSdk.setMoveView(null);
        CmGameSdk.removeGamePlayTimeCallback();
        CmGameSdk.removeGameAdCallback();
        CmGameSdk.removeGameAccountCallback();
        CmGameSdk.removeGameStateCallback();
        CmGameSdk.removeGameExitInfoCallback();
        CmGameSdk.removeGameListReadyCallback();
    }

    @Override
    public void onGameAccount(String loginInfo) {
        Log.d("cmgamesdk_Main2Activity", "onGameAccount loginInfo: " + loginInfo);
    }

    @Override
    public void onGameAdAction(String gameId, int adType, int adAction) {
        Log.d("cmgamesdk_Main2Activity", "onGameAdAction gameId: " + gameId + " adType: " + adType + " adAction: " + adAction);
    }

    @Override
    public void gameExitInfoCallback(String JsonInfo) {
        Log.d("cmgamesdk_Main2Activity", "gameExitInfoCallback: " + JsonInfo);
    }

    @Override
    public void gameStateCallback(int state) {
        Log.d("cmgamesdk_Main2Activity", "gameStateCallback: " + state);
    }

    @Override
    public void onGameListReady() {
        Log.d("cmgamesdk_Main2Activity", "onGameListReady");
    }
}
