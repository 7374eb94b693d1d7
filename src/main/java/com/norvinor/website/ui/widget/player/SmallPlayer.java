/*
 * Extends the JzvdStd video view into a preview player that shows a blurred cover and a volume
 * toggle, plus a title and a download button only in screen mode 2, for either an app entity or an
 * emulator game entity. init starts a loop on a WeakHandler that calls refreshDownloadStatus once
 * a second; it compares the current network type with the last one seen and updates, pauses or
 * restarts the download behind the button. Mute state lives in the shared PlayerSettings flag: the
 * volume button writes it, and it is applied again when playback is prepared or returns to this
 * view. When showWifiDialog runs with the wifi-play preference on, it fetches the video's content
 * length once and asks before playing. Set the activity and entity before setUp, because cover
 * loading, dialogs and download clicks do nothing while the activity is null.
 */
package com.norvinor.website.ui.widget.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JZDataSource;

import com.norvinor.website.R;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.widget.CustomView.RoundButton;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.Constructor;

import okhttp3.Response;

/**
 * Implements MessageCallback so that the WeakHandler created in init can deliver the repeating
 * message 1 back to handleMessage.
 */
public class SmallPlayer extends JzvdStd implements MessageCallback {
    private TextView titleView;

    private ImageView coverImage;

    /**
     * Made visible only in screen mode 2 by setUp; its text is rewritten on every poll from either
     * appEntity or emuGameEntity.
     */
    private RoundButton downloadButton;
    /**
     * When both entities are set, appEntity wins in onDownloadClick and refreshDownloadStatus.
     * Both are copied into the fullscreen instance in startWindowFullscreen.
     */
    private AppEntity appEntity;
    private EmuGameEntity emuGameEntity;
    /**
     * While this is null, dialog, showWifiDialog, cover loading, saved-progress clearing and
     * download clicks all return or skip early.
     */
    private Activity activity;
    private WeakHandler<MessageCallback> handler;

    /**
     * Holds the last dialog built by dialog(), so onDetachedFromWindow can dismiss it.
     */
    private AlertDialog awTipDialog;
    /**
     * Cached formatted size from the first successful length lookup, so later prompts skip the
     * request. It stays null after a failed lookup, which means the next prompt asks again.
     */
    private String dataUsageText;
    /**
     * Set in the request's onStart and cleared in onFinish, so showWifiDialog skips a new lookup
     * while one is in flight.
     */
    private boolean isRequestingDataUsage = false;
    private ImageView volumeButton;

    public SmallPlayer(Context context) {
        super(context);
    }

    public SmallPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain download_button, cover_image, volume_image and the title id,
        // because init looks them up and attaches listeners without null checks.
        return R.layout.jz_video_player_small;
    }

    /**
     * Last network type returned by DeviceUtils3.getNetworkType, starting at -1.
     * refreshDownloadStatus compares new readings against it, and startDownload uses it to decide
     * whether to show the network reminder.
     */
    private int downloadStatus = -1;

    @Override
    public void init(Context context) {
        super.init(context);
        downloadStatus = DeviceUtils3.getNetworkType(context);
        downloadButton = findViewById(R.id.download_button);
        downloadButton.setOnClickListener(this);
        coverImage = findViewById(R.id.cover_image);
        volumeButton = findViewById(R.id.volume_image);
        volumeButton.setOnClickListener(this);
        titleView = findViewById(com.leto.game.fcm.R.id.title);

        handler = new WeakHandler<>(this);
        handler.sendEmptyMessage(1);
    }


    /**
     * Builds a three-button dialog through UiHelper and keeps it in awTipDialog. Confirm logs
     * event 101, starts the video and sets the shared WIFI_TIP_DIALOG_SHOWED flag. Cancel only
     * dismisses. The third button calls AppPreferences.setDefaultNoVolume(false), the preference
     * that seeds PlayerSettings.
     */
    private void dialog(String message) {
        if (activity == null) {
            return;
        }
        awTipDialog = UiHelper.createDialog(activity, "温馨提示", message,
                getResources().getString(R.string.qmui_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onEvent(101);
                        startVideo();
                        WIFI_TIP_DIALOG_SHOWED = true;
                    }
                },
                getResources().getString(R.string.qmui_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (currentScreen == 2) {
                            dialog.dismiss();
                        }
                    }
                },
                "不再提醒",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setDefaultNoVolume(false);
                    }
                });

    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);
        if (currentScreen == 2) {
            titleView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);

        } else {
            titleView.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
        String imgUrl = null;
        if (activity != null && (appEntity != null && !TextUtils.isEmpty(appEntity.getCover()) ||
                appEntity != null && !TextUtils.isEmpty(appEntity.getCover()))) {
            if (appEntity != null && !TextUtils.isEmpty(appEntity.getCover())) {
                imgUrl = appEntity.getCover();
            } else if (emuGameEntity != null && !TextUtils.isEmpty(emuGameEntity.getIcon())) {
                imgUrl = emuGameEntity.getIcon();
            }
            // Loading happens only once an activity is set and appEntity has a non-empty cover.
            // The image is blurred with BlurTransformation(25, 20) and delivered at 250x250.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(activity)
                        .load(ImageLoader.buildGlideUrl(imgUrl))
                        .apply(new RequestOptions()
                                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 20))
                        )
                        .into(new SimpleTarget<Drawable>(250, 250) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // onDetachedFromWindow nulls coverImage, so a load that finishes
                                // after detach is dropped here.
                                if (coverImage != null) {
                                    coverImage.setImageDrawable(resource);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The Activity is used as the Glide context, the dialog owner and the argument to the download
     * helpers. Set it before setUp so the cover can load.
     */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.download_button) {
            onDownloadClick();
        } else if (i == R.id.volume_image) {
            setMuted(!PlayerSettings.getInstance().getAllowMobileData(), true);
        }
    }

    @Override
    public void onAutoCompletion() {
        if (currentScreen == 2) {
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        if (activity != null) {
            Jzvd.clearSavedProgress(activity, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void startVideo() {
        if (currentScreen == 2) {
            Log.d("JZVD", "startVideo [" + this.hashCode() + "] ");
            initTextureView();
            addTextureView();

            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(Jzvd.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            cn.jzvd.JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            cn.jzvd.JZMediaManager.setDataSource(jzDataSource);
            cn.jzvd.JZMediaManager.instance().positionInList = positionInList;
            onStatePreparing();

        } else {
            super.startVideo();
        }
    }

    @Override
    public void changeUiToNormal() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }
    /**
     * The argument order is top, bottom, start, loading, thumb, bottom progress bar, volume,
     * retry. The last two are applied in reverse order, but each still reaches its own view.
     */
    public void setViewVisibilities(int topVisibility, int bottomVisibility, int startVisibility, int loadingVisibility, int thumbVisibility, int bottomProsBarVisibility, int volumeVisibility, int retryVisibility) {
        topContainer.setVisibility(topVisibility);
        bottomContainer.setVisibility(bottomVisibility);
        startButton.setVisibility(startVisibility);
        loadingProgressBar.setVisibility(loadingVisibility);
        thumbImageView.setVisibility(thumbVisibility);
        bottomProgressBar.setVisibility(bottomProsBarVisibility);
        mRetryLayout.setVisibility(retryVisibility);
        volumeButton.setVisibility(volumeVisibility);
    }

    @Override
    public void changeUiToPreparing() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE);
                break;
            case 2:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    @Override
    public void changeUiToPauseShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void changeUiToPauseClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.VISIBLE, View.INVISIBLE);
                break;
            case 2:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }


    @Override
    public void changeUiToComplete() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void changeUiToError() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(View.INVISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.VISIBLE);

                updateStartImage();
                break;
        }
    }


    @Override
    public void dissmissControlView() {
        if (currentState != 0
                && currentState != 7
                && currentState != 6) {
            post(new Runnable() {
                @Override
                public void run() {
                    bottomContainer.setVisibility(View.INVISIBLE);
                    topContainer.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.INVISIBLE);
                    if (clarityPopWindow != null) {
                        clarityPopWindow.dismiss();
                    }
                    if (currentScreen != 3) {
                        bottomProgressBar.setVisibility(View.VISIBLE);
                        if(currentScreen != 2) {
                            volumeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void showWifiDialog() {
        if (activity == null) {
            return;
        }
        if (!AppPreferences.isPlayWifi()) {
            onEvent(103);
            startVideo();
            WIFI_TIP_DIALOG_SHOWED = true;
        } else {
            if (dataUsageText == null) {
                if(isRequestingDataUsage) {
                    return;
                }
                // Query the video size to tell the user how much mobile data playback will use
                RequestFactory.<Long>getRequest(jzDataSource.getCurrentUrl().toString(), activity)
                        .execute(new ToastCallback<Long>(activity) {
                                      @Override
                                      public void onStart(Request<Long, ? extends Request> request) {
                                          super.onStart(request);
                                          isRequestingDataUsage = true;
                                      }

                                      @Override
                                      public Long convertResponse(Response response) throws Throwable {
                                          // OkHttp reports -1 when the response carries no length,
                                          // and that value is passed to formatFileSize as is.
                                          return response.body().contentLength();
                                      }

                                      @Override
                                      public void onSuccess(com.lzy.okgo.model.Response<Long> responseWrapper) {
                                          long size = responseWrapper.body();
                                          dataUsageText = DensityUtils.formatFileSize(size);
                                          dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量", dataUsageText));
                                      }

                                      @Override
                                      public void onError(com.lzy.okgo.model.Response<Long> responseWrapper) {
                                          dialog("您当前正在使用移动网络，继续播放将消耗流量");
                                      }


                                      @Override
                                      public void onFinish() {
                                          super.onFinish();
                                          isRequestingDataUsage = false;
                                      }
                                  }
                        );
            } else {
                dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量", dataUsageText));
            }


        }
    }
    /**
     * Pauses whichever player JzvdMgr reports as current, skipping states 0, 1, 6 and 7. The
     * current state is stored in the shared static ON_PLAY_PAUSE_TMP_STATE before onStatePause
     * overwrites it, then the media engine is paused.
     */
    public static void goOnPlayOnPause() {
        Jzvd jzvd = cn.jzvd.JzvdMgr.getCurrentJzvd();
        if (jzvd == null) {
            return;
        }
        if (jzvd.currentState == 6 || jzvd.currentState == 0
                || jzvd.currentState == 7 || jzvd.currentState == 1) {
            return;
        }
        Jzvd.ON_PLAY_PAUSE_TMP_STATE = jzvd.currentState;
        jzvd.onStatePause();
        cn.jzvd.JZMediaManager.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (awTipDialog != null) {
            awTipDialog.dismiss();
        }
        if (coverImage != null) {
            coverImage = null;
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if(currentScreen == 2) {
            setMuted(false, false);
        }else{
            setMuted(PlayerSettings.getInstance().getAllowMobileData(), false);
        }
    }

    @Override
    public void playOnThisJzvd() {
        super.playOnThisJzvd();
        setMuted(PlayerSettings.getInstance().getAllowMobileData(), false);
    }

    @Override
    public void startWindowFullscreen() {
        Log.i("JZVD", "startWindowFullscreen  [" + this.hashCode() + "] ");
        hideSupportActionBar(getContext());
        ViewGroup vp = (cn.jzvd.JZUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        View old = vp.findViewById(R.id.jz_fullscreen_id);
        // A fullscreen player left from an earlier call is removed first, so only one view with
        // jz_fullscreen_id exists.
        if (old != null) {
            vp.removeView(old);
        }
        // The shared texture view must leave this container before the new player's addTextureView
        // attaches it, since an Android View can have only one parent.
        textureViewContainer.removeView(cn.jzvd.JZMediaManager.textureView);

        try {
            // getClass() makes a subclass get an instance of its own type. getConstructor finds
            // only a public (Context) constructor, so a subclass without one ends up in the catch
            // block.
            Constructor<SmallPlayer> constructor = (Constructor<SmallPlayer>) SmallPlayer.this.getClass().getConstructor(Context.class);
            SmallPlayer jzVideo = constructor.newInstance(getContext());
            jzVideo.setAppEntity(appEntity);
            jzVideo.setEmuGameEntity(emuGameEntity);
            // Entities and activity are copied before setUp, because setUp reads them to load the
            // blurred cover.
            jzVideo.setContext(activity);
            jzVideo.setId(R.id.jz_fullscreen_id);
            vp.addView(jzVideo, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            jzVideo.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Mode 2 makes the title and download button visible in the new player. setState then
            // copies the current playback state so its controls match.
            jzVideo.setUp(jzDataSource, 2);
            jzVideo.setState(currentState);
            jzVideo.addTextureView();
            cn.jzvd.JzvdMgr.setSecondFloor(jzVideo);
            cn.jzvd.JZUtils.setRequestedOrientation(getContext(), Jzvd.FULLSCREEN_ORIENTATION);
            // Resets this small view to normal once the video has been handed off, after the new
            // player is registered as the second floor.
            onStateNormal();
            jzVideo.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzVideo.startProgressTimer();
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMuted(false, false);
    }

    /**
     * Needs a non-null emuGameEntity; onDownloadClick checks this. Once the emulator is launched
     * or installed, the game download starts. A failure is ignored.
     */
    private void startEmulator() {
        DownloadButtonHelper.launchEmulator(emuGameEntity.getEmuType(), emuGameEntity.getSimulator(), activity, new EmulatorUtil.InstallCallback() {
            @Override
            public void onSuccess() {
                DownloadButtonHelper.startEmuDownload(emuGameEntity, activity);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void updateDownloadButton() {
        String emuFileLink = (!StringUtils.isEmpty(emuGameEntity.getFileLink()) && !emuGameEntity.getFileLink().toLowerCase().contains("#") && !emuGameEntity.getFileLink().toLowerCase().contains("http")) ? emuGameEntity.getFileLink() : "";
        if (StringUtils.isEmpty(emuFileLink)) {
            String emuStatusText = AppDownloadHelper.getEmuStatusText(activity, emuGameEntity);
            downloadButton.setText(emuStatusText);

        } else {
            downloadButton.setText("下载");
            downloadButton.setEnabled(false);
        }
    }

    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
    }

    public void setEmuGameEntity(EmuGameEntity emuGameEntity) {
        this.emuGameEntity = emuGameEntity;
    }


    /**
     * Looks up an existing record by app id and version code; with none, a fresh download starts.
     * With a record, the reminder dialog appears only when the last network type is non-negative
     * and not 1, the record status is 1 or -1, and wifi reminding is on. Example: type 0, status
     * 1, reminder on, so the dialog shows and "continue" calls handleUnknownSourcePermission.
     */
    private void startDownload() {
        DownloadEntity daoEntity = DownloadManager2.queryFromContent(appEntity.getAppId(), appEntity.getVersionCode());
        if (daoEntity != null) {
            if (downloadStatus != 1 && downloadStatus >= 0) {
                if (daoEntity.getStatus() != 1 && daoEntity.getStatus() != -1) {
                    AppDownloadHelper.handleUnknownSourcePermission(activity, daoEntity);
                } else {
                    if (AppPreferences.isWifiRemind()) {
                        UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppDownloadHelper.handleUnknownSourcePermission(activity, daoEntity);
                            }
                        }, "取消", null);
                    } else {
                        AppDownloadHelper.handleUnknownSourcePermission(activity, daoEntity);
                    }
                }
            } else {
                AppDownloadHelper.handleUnknownSourcePermission(activity, daoEntity);
            }
        } else {
            AppDownloadHelper.startDownload(activity, appEntity);
        }
    }


    private void refreshDownloadStatus() {
        // This local shadows the field so the new reading can be compared with the previous one,
        // which is kept in this.downloadStatus.
        int downloadStatus = DeviceUtils3.getNetworkType(activity);
        // 0: unchanged, 1: no network, 2: changed to type 0, 3: changed to type 1
        int networkState = 0;
        // Example: previous reading 1 and new reading 0 gives 2. A reading of -1 gives 1 on every
        // poll, whatever came before. Readings other than -1, 0 and 1 give 0.
        if (downloadStatus == -1) {
            networkState = 1;
        } else if (downloadStatus == 0) {
            if (this.downloadStatus != downloadStatus) {
                networkState = 2;
            }
        } else if (downloadStatus == 1) {
            if (this.downloadStatus != downloadStatus) networkState = 3;
        }
        // Only the appEntity path receives networkState; the emulator path just refreshes its
        // text.
        if (downloadButton != null) {
            if (appEntity != null) {
                updateButtonState(networkState);
            } else if (emuGameEntity != null) {
                updateDownloadButton();
            }
        }
        // Stored last so that a change in network type is reported on one poll only.
        this.downloadStatus = downloadStatus;
    }

    /**
     * appEntity takes precedence when both entities are set. Nothing happens without an activity.
     */
    private void onDownloadClick() {
        if (activity == null) {
            return;
        }
        if (appEntity != null) {
            startDownload();
        } else if (emuGameEntity != null) {
            startEmulator();
        }


    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            refreshDownloadStatus();
            // Removing any queued message 1 before re-sending keeps at most one pending, so the
            // one-second loop cannot multiply.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }

    }


    /**
     * Uses the same local-link rule as updateDownloadButton. Status 2 only refreshes the text.
     * Other statuses may be paused and re-queued according to networkState before the text is set.
     */
    private void updateButtonState(int networkState) {
        String fileLink = !StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http") ? appEntity.getFileLink() : "";
        if (StringUtils.isEmpty(fileLink)) {
            DownloadEntity downloadEntity = DownloadManager2.queryFromContent(appEntity.getAppId(), appEntity.getVersionCode());
            if (downloadEntity != null) {
                if (downloadEntity.getStatus() == 2) {
                    downloadButton.setText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                } else {
                    // A running record (status 0) is paused when the network state changes. For
                    // state 3 it is started again right away, so only state 1 or 2 leaves it
                    // paused.
                    if (downloadEntity.getStatus() == 0
                            && networkState != 0) {
                        // The record is stopped and saved with status 1 before any restart, so for
                        // state 3 the download is stopped and then enqueued again as status 0.
                        downloadEntity.setStatus(1);
                        DownloadController.stopDownload(activity, downloadEntity);
                        DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                        if (networkState == 3) {
                            downloadEntity.setStatus(0);
                            DownloadController.enqueue(activity, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                        }
                    }

                    // Each poll copies the current downloaded size into downloadBeforeSize on this
                    // entity.
                    long currentSize = downloadEntity.getDownloadSize();
                    downloadEntity.getDownloadBeforeSize();
                    downloadEntity.setDownloadBeforeSize(currentSize);

                    switch (downloadEntity.getStatus()) {
                        case 1:
                            downloadButton.setText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            break;
                        case 0:
                            downloadButton.setText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            break;
                        default:
                            downloadButton.setText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            break;
                    }
                }
            } else {
                downloadButton.setText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
            }
        } else {
            downloadButton.setText("下载");
            // Replaces the listener set in init, so taps on this button no longer reach
            // onDownloadClick.
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showToast(activity, fileLink);
                }
            });
            downloadButton.setEnabled(false);
        }
    }

    /**
     * Sets both channels of the shared media interface to 0 or 1 and switches the icon. Only when
     * showTip is true is the choice stored in PlayerSettings, with true meaning muted. If
     * setVolume throws IllegalStateException, the error is printed and neither the icon nor the
     * flag changes, because both updates come after the call.
     */
    private void setMuted(boolean isMuted, boolean showTip) {
        if (isMuted) {
            try {
                cn.jzvd.JZMediaManager.instance().jzMediaInterface.setVolume(0.0F, 0.0F);
                volumeButton.setImageResource(R.drawable.ic_volume_off);
                if (showTip) {
                    PlayerSettings.getInstance().setAllowMobileData(true);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                cn.jzvd.JZMediaManager.instance().jzMediaInterface.setVolume(1.0F, 1.0F);
                volumeButton.setImageResource(R.drawable.ic_volume_on);
                if (showTip) {
                    PlayerSettings.getInstance().setAllowMobileData(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


}
