/*
 * A video player view built on the cn.jzvd JzvdStd player, hosted by a PlayerActivity, that also
 * keeps a download button for the activity's app entity in sync. init reads the entity, binds the
 * button and starts a once-per-second WeakHandler loop; the loop runs through handleMessage into
 * refreshDownloadStatus. refreshDownloadStatus compares the current network type with the one
 * stored in currentNetWork to pause or restart a download. When the player asks for the
 * mobile-network prompt, showWifiDialog either plays at once or fetches the video's length once
 * and puts its size in the dialog. startVideo and onAutoCompletion take their own path when
 * currentScreen is 2.
 */
package com.norvinor.website.ui.widget.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.PlayerActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class CustomPlayer extends JzvdStd implements MessageCallback {
    /**
     * Host activity. Both constructors and init cast the Context to PlayerActivity, so creating
     * this view from any other context throws ClassCastException.
     */
    private PlayerActivity mContext;
    private ProgressButtonColor downloadButton;
    private AppEntity appEntity;
    private ImageView fullscreen;
    /**
     * Starts true. Each tap on the fullscreen icon flips it, and it picks which activity method
     * and icon that tap uses.
     */
    private boolean isFullScreen = true; //是否是全屏
    private AlertDialog wifiDialog;
    /**
     * Formatted content length, cached after the first successful length request so later prompts
     * reuse it without another request.
     */
    private String size;
    private ImageView ivBackground;
    /**
     * Cleared at the end of every startVideo, so only the very first start goes through
     * super.startVideo when currentScreen is 2.
     */
    private boolean isFirst = true; //是否是第一次播放
    private WeakHandler<MessageCallback> mHandler;
    /**
     * True between the length request's onStart and onFinish. showWifiDialog returns early while
     * it is set, so repeated calls don't fire parallel requests.
     */
    private boolean isRequesting = false;
    /**
     * Network type seen on the previous refresh. refreshDownloadStatus compares the new reading
     * against it to detect a change.
     */
    private int currentNetWork = -1;

    public CustomPlayer(Context context) {
        super(context);
        if (mContext == null) {
            mContext = (PlayerActivity) context;
        }
    }

    public CustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mContext == null) {
            mContext = (PlayerActivity) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_player;
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        mContext = (PlayerActivity) context;
        appEntity = mContext.appEntity;
        currentNetWork = DeviceUtils3.getNetworkType(context);
        downloadButton = findViewById(R.id.png_btn_progress);
        DownloadButtonHelper.bindAppButtonState(appEntity, downloadButton, mContext, true);

        // The title uses this view as its listener, so a tap reaches onClick below and finishes
        // the activity.
        findViewById(R.id.title).setOnClickListener(this);
        fullscreen = findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the flag starts true, so the first tap calls cancelFullScreen, shows
                // the enlarge icon and leaves the flag false. The next tap restores fullscreen.
                if (isFullScreen) {
                    mContext.cancelFullScreen();
                    fullscreen.setImageResource(R.drawable.ic_player_enlarge);
                } else {
                    mContext.setFullScreen();
                    fullscreen.setImageResource(R.drawable.ic_player_shrink);
                }
                isFullScreen = !isFullScreen;
            }
        });
        ivBackground = findViewById(R.id.iv_cover);
        mHandler = new WeakHandler<>(this);
        // Kicks off the cycle in handleMessage, which reposts message 1 every 1000 ms.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onAutoCompletion() {
        // With screen 2 the completion goes straight to onStateAutoComplete instead of the
        // superclass handling. Either way the saved position for the current URL is then cleared,
        // so the next play starts from zero.
        if (currentScreen == 2) {
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        Jzvd.clearSavedProgress(mContext, jzDataSource.getCurrentUrl().toString());
    }

    @Override
    public void startVideo() {
        // Later starts with screen 2 skip super.startVideo and do the setup here instead. That is
        // a new texture view, transient audio focus, the keep-screen-on flag, and the data source
        // and list position on the shared JZMediaManager, before entering the preparing state.
        if (currentScreen == 2 && !isFirst) {
            initTextureView();
            addTextureView();
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            cn.jzvd.JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            cn.jzvd.JZMediaManager.setDataSource(jzDataSource);
            cn.jzvd.JZMediaManager.instance().positionInList = positionInList;
            onStatePreparing();
        } else {
            super.startVideo();
        }
        isFirst = false;
    }

    /**
     * Builds a three-button dialog and keeps it in wifiDialog so onDetachedFromWindow can dismiss
     * it. Confirm passes 101 to onEvent, starts playback and sets the global
     * WIFI_TIP_DIALOG_SHOWED. The third button only writes the preference.
     */
    private void dialog(String msg) {
        wifiDialog = UiHelper.createDialog(mContext,
                "温馨提示", msg, getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onEvent(101);
                        startVideo();
                        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
                    }
                },
                getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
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
                        // showWifiDialog checks isPlayWifi() before prompting, so this choice
                        // affects later calls rather than the current one.
                        AppPreferences.setPlayWifi(false);
                    }
                });
    }

    @Override
    public void showWifiDialog() {
        // With the preference off, playback starts directly, 103 is passed to onEvent, and the tip
        // is marked as shown without any dialog.
        if (!AppPreferences.isPlayWifi()) {
            onEvent(103);
            startVideo();
            Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        } else {
            if (size != null) {
                dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量", size));
            } else {
                // A request is already in flight; its callback will open the dialog, so this call
                // does nothing.
                if (isRequesting) return;
                RequestFactory.<Long>getRequest(jzDataSource.getCurrentUrl().toString(), mContext)
                        .execute(new ToastCallback<Long>(mContext) {
                            @Override
                            public Long convertResponse(Response response) throws Throwable {
                                // Only the declared length of the response body is taken; OkHttp
                                // reports -1 when the server sends none.
                                long contentLength = response.body().contentLength();
                                return contentLength;
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<Long> response) {
                                // On failure the prompt appears without a size and size stays
                                // null, so the next call requests the length again.
                                dialog("您当前正在使用移动网络，继续播放将消耗流量");
                            }

                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<Long> response) {
                                long size = response.body();
                                // The local size shadows the field, hence the qualified name. The
                                // formatted value is cached for later prompts.
                                CustomPlayer.this.size = DensityUtils.formatFileSize(size);
                                dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量", CustomPlayer.this.size));
                            }

                            @Override
                            public void onStart(Request<Long, ? extends Request> request) {
                                super.onStart(request);
                                isRequesting = true;
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                isRequesting = false;
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass runs first so the player's own controls still react. Back and title both
        // close the activity.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.back
                || i == R.id.title) {
            mContext.finish();
        }
    }

    @Override
    public void setUp(cn.jzvd.JZDataSource JZDataSource, int screen) {
        // After the library setup, a cover URL (if any) is loaded blurred with
        // BlurTransformation(25, 20) into a 250x250 target. The null check in the callback covers
        // a load that finishes after onDetachedFromWindow has cleared ivBackground.
        super.setUp(JZDataSource, screen);
        if (mContext != null && appEntity != null && !TextUtils.isEmpty(appEntity.getCover())) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                    .load(ImageLoader.buildGlideUrl(appEntity.getCover()));
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_subject_placeholder);
            requestBuilder.apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 20)))
                    .into(new SimpleTarget<Drawable>(250, 250) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (ivBackground != null) {
                                ivBackground.setImageDrawable(resource);
                            }
                        }
                    });
        }
    }

    /**
     * 根据视频宽高切换横竖屏
     */
    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        // Example: a 720x1280 video has width below height and gets sensor portrait. 1920x1080, or
        // equal sides, gets sensor landscape.
        if (cn.jzvd.JZMediaManager
                .instance().currentVideoWidth < cn.jzvd.JZMediaManager.instance().currentVideoHeight) {
            cn.jzvd.JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            cn.jzvd.JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a prompt still open for this view. Clearing ivBackground makes a late cover
        // callback skip setting the image.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (ivBackground != null) {
            ivBackground = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            refreshDownloadStatus();
            // Removing pending 1s before reposting keeps a single message 1 queued, so the refresh
            // runs about once per second.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void refreshDownloadStatus() {
        boolean shouldResumeDownload = false;
        // This local shadows the field; the field still holds the previous reading until the last
        // line. Type -1 flags an error on every tick. Type 0 flags one only on the tick it first
        // appears, and type 1 sets isWifi only on the tick it first appears. Example: previous 1
        // and now 0 sets isNetworkError.
        int currentNetWork = DeviceUtils3.getNetworkType(mContext);
        boolean isNetworkError = false;
        boolean isWifi = false;
        if (currentNetWork == -1) {
            isNetworkError = true;
        }
        if (currentNetWork == 0 && this.currentNetWork != currentNetWork) {
            isNetworkError = true;
        }
        if (currentNetWork == 1 && this.currentNetWork != currentNetWork) {
            isWifi = true;
        }
        if (downloadButton != null && appEntity != null) {
            DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
            // A link counts only when it is non-empty and contains neither "#" nor "http". Then
            // the button skips the download states, turns gray and shows the link in a toast.
            String linkUrl = !StringUtils.isEmpty(appEntity.getFileLink())
                    && !appEntity.getFileLink().contains("#")
                    && !appEntity.getFileLink().contains("http")
                    ? appEntity.getFileLink() : "";
            if (StringUtils.isEmpty(linkUrl)) {
                if (downloadEntity != null) {
                    // Status 2 shows button state 3 and takes no part in the network handling.
                    if (downloadEntity.getStatus() == 2) {
                        downloadButton.setState(3);
                        downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                    } else {
                        // A running (status-0) entry is paused as status 1 when the network
                        // changes. On a change to type 1, the same entry is immediately set back to
                        // 0 and restarted.
                        if (downloadEntity.getStatus() == 0
                                && (isNetworkError || isWifi)) {
                            shouldResumeDownload = true;
                            downloadEntity.setStatus(1);//重置状态
                            DownloadController.stopDownload(mContext, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(mContext, downloadEntity);
                            if (isWifi) {
                                downloadEntity.setStatus(0);//重置状态
                                DownloadController.restart(mContext, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(mContext, downloadEntity);
                            }
                        }
                        // The before-size is refreshed from the current downloaded size on each
                        // tick and drives the progress. Example: 30,000,000 of 120,000,000 bytes
                        // gives 30,000,000 * 100f / 120,000,000 = 25.0.
                        long downloadBeforeSize = downloadEntity.getDownloadSize();
                        downloadEntity.setDownloadBeforeSize(downloadBeforeSize);//重置已下载完成之前大小
                        // After any pause or restart above, status 1 maps to button state 2,
                        // status 0 to state 1 with progress, and any other status to state 0.
                        if (downloadEntity.getStatus() == 1) {
                            downloadButton.setState(2);
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                        } else if (downloadEntity.getStatus() == 0) {
                            downloadButton.setState(1);
                            float progress = 0f;
                            if (downloadBeforeSize > 0) {
                                progress = (downloadBeforeSize * 100f / downloadEntity.getSize());
                            }
                            downloadButton.setProgressText("", progress);
                        } else {
                            downloadButton.setState(0);
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                        }
                    }
                } else {
                    // No stored entry for this app id and version code shows button state 0.
                    downloadButton.setState(0);
                    downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                }
            } else {
                downloadButton.setCurrentText("下载");
                //独立链接下载
                downloadButton.setOnClickListener(view -> UiHelper.showToast(mContext, linkUrl));
                downloadButton.setmBackgroundColor(Color.GRAY);//设置展示背景色
            }
        }
        if (isNetworkError) {
            //离开wifi后已恢复下载，弹出提示消息
            if (this.currentNetWork == 1 && shouldResumeDownload) {
                if (AppPreferences.isWifiRemind()) {
                    UiHelper.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", (dialog3, which3) -> {
                        if (downloadButton != null) {
                            //继续下载
                            if (appEntity != null) {
                                DownloadEntity downloadEntity1 = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                if (downloadEntity1 != null && downloadEntity1.getStatus() != 2) {
                                    downloadEntity1.setStatus(0);//重置状态
                                    DownloadController.enqueue(mContext, downloadEntity1);
                                    DownloadDao.updateDownloadStatusAsync(mContext, downloadEntity1);
                                    downloadEntity1
                                            .setDownloadBeforeSize(downloadEntity1.getDownloadSize());
                                }
                                downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                            }
                        }
                    }, "取消", null);
                }
            }
        }
        // Must come last, since every change check above compares against the old value.
        this.currentNetWork = currentNetWork;
    }
}
