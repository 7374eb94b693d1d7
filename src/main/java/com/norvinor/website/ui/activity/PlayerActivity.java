/*
 * Plays a game's video in a landscape, full-screen window. The activity's pause, resume, back and
 * destroy events are forwarded to the player's static hooks, so playback pauses and resumes with
 * the screen and every video is released when it closes. Without a game the screen closes at once.
 */
package com.norvinor.website.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.ui.widget.player.CustomPlayer;
import com.norvinor.website.util.ui.activity.BaseActivity;

import cn.jzvd.Jzvd;

/**
 * 播放游戏视频
 * <p>
 * Started with the game under "extra_app" (an AppEntity). The CustomPlayer it hosts reads
 * {@link #appEntity} for its download button and calls {@link #setFullScreen()} /
 * {@link #cancelFullScreen()} from its full-screen toggle; playback starts in full screen.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * Public so the hosted player can read it. It is null only when the extra is missing, and then
     * the activity finishes before inflating its layout.
     */
    public AppEntity appEntity;

    private CustomPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player binds its download button to appEntity while it is inflated, so the extra is
        // read before setContentView.
        appEntity = (AppEntity) getIntent().getSerializableExtra("extra_app");
        super.onCreate(savedInstanceState);
        if (appEntity == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        // The window goes full screen in landscape before playback starts, matching what the
        // player's toggle expects.
        setFullScreen();
        player = findViewById(R.id.player);
        player.setUp(appEntity.getVideo(), appEntity.getTitle(), Jzvd.SCREEN_WINDOW_NORMAL);
        player.startVideo();
    }

    /**
     * 横屏全屏播放
     */
    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 退出全屏，竖屏播放
     */
    public void cancelFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player used the back press itself; only otherwise
        // does the activity close.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Every player is released so that playback does not outlive the screen.
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }
}
