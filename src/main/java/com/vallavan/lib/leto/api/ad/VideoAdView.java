/*
 * Plays a video ad inside a caller-supplied layout, reports its tracking events, and turns clicks
 * into landing pages, deeplinks or an APK download and install. bindAdView wires the views and
 * picks the video source: either a VAST document or the direct fields of adBean. It then registers
 * the player callbacks. The prepared callback starts a countdown and a one-second Timer; the
 * Timer's ticks reach the handler, which fires play-percentage checkpoints and swaps the countdown
 * for the skip text. Pause, resume, replay and completion share the flags paused, playStarted and
 * completed and the value remainingMs, which the handler's seek message reads. Every send* method
 * reports at most once through buildReportUrl, and download and install progress arrives through
 * broadcast receivers registered on mContext.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallavan.lib.leto.api.ad.dialog.AdDialog;
import com.vallavan.lib.leto.api.ad.dialog.EndCardDialog;
import com.vallavan.lib.leto.api.ad.dialog.LandingPageDialog;
import com.vallavan.lib.leto.api.ad.vast.Tracking;
import com.vallavan.lib.leto.api.ad.vast.VastAdLoader;
import com.vallavan.lib.leto.api.ad.vast.VastParser;
import com.vallavan.lib.leto.api.constant.Constant;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.leto.game.base.ad.AdManager;
import com.leto.game.base.ad.LetoAd;
import com.leto.game.base.ad.bean.mgc.PlayPercentage;
import com.leto.game.base.ad.util.DoubleComparator;
import com.leto.game.base.listener.IGlideLoadListener;
import com.leto.game.base.util.BaseAppUtil;
import com.leto.game.base.util.GlideUtil;
import com.leto.game.base.util.MD5;
import com.leto.game.base.util.MResource;
import com.leto.game.base.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class VideoAdView extends BaseAdView {
    /**
     * Log tag used by the download and install report methods.
     */
    private final String TAG = VideoAdView.class.getSimpleName();
    
    /**
     * Layout passed to bindAdView; replay looks the mute checkbox up in it again, so replay needs
     * bindAdView to have run first.
     */
    View rootView;
    ImageView logoView;
    Button actionButton;
    VideoView videoView;
    TextView countdownText;     //倒计时
    TextView skipText;
    /**
     * Replaced on every startCountDown; its ticks keep remainingMs current, so a later pause or
     * resume can pick up from the last tick.
     */
    CountDownTimer countDownTimer;
    /**
     * Starts as the VAST duration count or as adBean's seconds times 1000, and is overwritten with
     * the player's millisecond duration in onPrepared. It is the denominator of the progress rate
     * and feeds the duration macros.
     */
    long durationMs;   //视频时长
    /**
     * Milliseconds left to play. Countdown ticks, pauses and seeks write it; the replay message
     * reads it, and 0 there means restart from the beginning.
     */
    long remainingMs;
    /**
     * Reported together with the exposure trackers in sendExposeReports.
     */
    List<String> playMonitorUrls = new ArrayList<>();
    /**
     * In the VAST path these lists are filled by event name; in the direct path start and complete
     * are replaced by adBean's lists, which may be null, so every reader null-checks them.
     */
    List<String> startTrackers = new ArrayList<>();
    List<String> midpointTrackers = new ArrayList<>();
    List<String> completeTrackers = new ArrayList<>();
    /**
     * Click trackers from the VAST linear; stays an empty list for direct videos, so
     * sendClickReports can iterate it without a null check.
     */
    List<String> vastClickTrackers = new ArrayList<>();
    /**
     * 0 means no download in flight. downloadOrInstall starts a download only while it is 0, and
     * sendDownloadCompleteDot resets it so a new download can begin.
     */
    long downloadId;
    int retryCount = 0;
    /**
     * Half the player's duration, set in onPrepared.
     */
    long midpointMs = 0;
    /**
     * Repeating Timer that posts the progress message; it is cancelled on pause, completion and
     * destroy, and a new one is created on every resume.
     */
    Timer progressTimer = null;
    /**
     * Substituted into the __TYPE__ macro; 1 for the first play, set to 3 once playback completes.
     */
    int reportType = 1;    //播放类型
    long replayCount = 0;    //重播次数
    /**
     * Set when playback is started or resumed and cleared on completion and in stopTimers.
     */
    boolean playStarted = false;//是否开始播放
    /**
     * True while playback is held; onSeekComplete resumes only while it is set, which is how the
     * replay message restarts the player.
     */
    boolean paused = false;
    /**
     * Once true, countdown ticks stop updating the text and each progress tick shows the skip
     * text.
     */
    boolean completed = false;  //是否播放完成
    /**
     * One-shot guards for loaded, start and complete reports; they are never reset in this class,
     * so a replay does not report again.
     */
    boolean yikeLoadedSent = false;
    boolean startSent = false;
    boolean completeSent = false;
    /**
     * Index in checkpoints of the next percentage to fire. Firing the 0 checkpoint sets it to 1 so
     * the progress handler skips it.
     */
    int nextCheckpointIndex = 0;
    /**
     * Maps each checkpoint rate to whether its trackers were already sent; initCheckpoints
     * replaces it with the sorted copy.
     */
    Map<Double, Boolean> checkpointReached = new HashMap<Double, Boolean>();
    /**
     * Checkpoint rates in the map's sorted key order; the progress handler walks this list one
     * index per firing.
     */
    List<Double> checkpoints = new ArrayList<Double>();
    /**
     * Values 4, 5 and 6 also forward download, install and open events to AdManager; 4 also
     * forwards show and expose.
     */
    public int adSource = 0;
    /**
     * Kept so repeated end triggers can see that a dialog is already showing and avoid stacking
     * another one.
     */
    LandingPageDialog landingDialog;
    EndCardDialog endCardDialog;

    public VideoAdView(Context c) {
        super(c);
    }
    /**
     * adBean and adConfig must be set before this is called. Views come from fixed ids in
     * rootView, so the layout must contain all of them; the checkbox, title, description and icon
     * views are used without null checks.
     */
    public void bindAdView(Context context, View rootView, AdDialog.Listener listener) {
        this.rootView = rootView;
        paused = false;
        // Checkpoints must exist before playback starts, because onPrepared fires the 0 checkpoint
        // right away.
        initCheckpoints();
        logoView = rootView.findViewById(99996);
        LinearLayout videoRootView = rootView.findViewById(99995);
        actionButton = rootView.findViewById(99993);
        countdownText = rootView.findViewById(99983);
        skipText = rootView.findViewById(99981);
        // The skip text stays hidden until the countdown ends or playback completes.
        if(skipText!=null){
            skipText.setVisibility(View.GONE);
        }
        CheckBox checkBox = rootView.findViewById(99989);
        // A checked box means muted. The listener mutes or unmutes the player through setVolume2
        // and swaps the icon to match.
        checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setVolume2(0, videoView);
                    checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_close"));
                } else {
                    setVolume2((float)1, videoView);
                    checkBox.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
                }
            }
        });
        videoView = rootView.findViewById(99986);
        // Without video data nothing is wired; the listener gets onError and the method returns
        // early.
        if(adBean!=null&&adBean.video!=null){
            if(adBean.hideVideoBottom) {
                videoRootView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(adBean.adLogo)){
                logoView.setVisibility(View.VISIBLE);
                GlideUtil.load(context, adBean.adLogo, logoView);
            }
            // xmltype 1 means the video comes from VAST XML. Every step takes the first element,
            // so the document must hold at least one ad, one linear and one media file.
            if(adBean.video.xmltype==1){
                VastAdLoader vastAdLoader = VastParser.parse(adBean.video.vastxml);
                videoView.setVideoPath(vastAdLoader.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getMediaFiles().getMediaFileList().get(0).url);

                List<Tracking> tps = vastAdLoader.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getTrackingEvents().getTrackings();
                // Tracking events are sorted into lists by their exact event name; any other event
                // name is ignored.
                for(int i=0; i<tps.size();i++){
                    if(tps.get(i).getEvent().equals("start")){
                        startTrackers.add(tps.get(i).url);
                    }else if(tps.get(i).getEvent().equals("midpoint")){
                        midpointTrackers.add(tps.get(i).url);
                    }else if(tps.get(i).getEvent().equals("complete")){
                        completeTrackers.add(tps.get(i).url);
                    }
                }
                // Duration text in hours:minutes:seconds, e.g. "00:01:05" gives 3600*0 + 60*1 + 5
                // = 65. The value is kept until onPrepared replaces durationMs with the player's
                // own figure.
                String stime = vastAdLoader.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getDuration();
                String[] ss = stime.split(":");
                int second = 3600 * Integer.parseInt(ss[0]) + 60 * Integer.parseInt(ss[1]) + Integer.parseInt(ss[2]);
                durationMs = second;
                vastClickTrackers = vastAdLoader.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getVideoClicks().getClickTrackings();
            }else{
                // In the direct path, the trackers come from adBean and duration is given in
                // seconds, e.g. 15 becomes 15000 ms.
                videoView.setVideoPath(adBean.video.videourl);
                playMonitorUrls = adBean.video.playmonurls;
                startTrackers = adBean.video.sptrackers;
                completeTrackers = adBean.video.cptrackers;
                durationMs = adBean.video.duration * 1000L;
                // Shows the preview image as the player background until the first frame, and
                // skips it once the Activity behind mContext is destroyed; mContext must be an
                // Activity for the cast.
                if(adBean.video!=null&&adBean.video.ext!=null&&mContext!=null&&!((Activity)mContext).isDestroyed()){
                    GlideUtil.loadImageResource(context, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            if(videoView!=null){
                                videoView.setBackground(resource);
                            }
                        }
                    });
                    // Preloads the end image so it can be shown quickly when playback ends.
                    GlideUtil.load(context, adBean.video.ext.endimgurl);
                }
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    LetoTrace.d("videoView", "onPrepared ############### duration ="  + mediaPlayer.getDuration());
                    videoWidth = videoView.getWidth();
                    videoHeight = videoView.getHeight();
                    if(!paused){
                        sendLoadedReports();
                        durationMs = mediaPlayer.getDuration();
                        remainingMs = durationMs;
                        if (listener != null) {
                            listener.onVideoStart();
                        }
                        videoView.setBackground(null);
                        midpointMs = mediaPlayer.getDuration()/2;
                        startProgressTimer();
                        checkPlayPercentage(0);
                        startCountDown(remainingMs);
                    }

                    //视频跳转结束监听事件
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            videoView.setBackground(null);
                            if(paused){
                                int position = mediaPlayer.getCurrentPosition();
                                LetoTrace.d("videoView", "getCurrentPosition = "  + position);
                                videoView.start();
                                playStarted = true;
                                paused = false;
                                remainingMs = durationMs-position;
                                startCountDown(remainingMs);
                                if(position==0){
                                    checkPlayPercentage(0);
                                }
                                startProgressTimer();
                            }
                        }
                    });

                    //视频播放完成监听事件
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if(adBean==null||adBean.video==null){
                                return;
                            }
                            checkPlayPercentage(1);
                            sendCompleteReports();
                            handleEndClick(context, true, listener);
                            replayCount++;
                            reportType = 3;
                            playStarted = false;
                            paused = false;
                            completed = true;
                            if(progressTimer!=null){
                                progressTimer.cancel();
                                progressTimer.purge();
                            }
                            handler.sendEmptyMessageDelayed(10083, 0);
                        }
                    });
                }
            });
            // start is called before the player is prepared; VideoView holds it as the target
            // state and begins once prepared, which is when onPrepared runs.
            replayCount = 0;
            reportType = 1;
            remainingMs = durationMs;
            playStarted = true;
            videoView.start();

            //出现异常
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if(what==100){
                        ToastUtil.s(context, "网络服务错误");
                    }else if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN){
                        if(extra==-1004){
                            ToastUtil.s(context, "网络文件错误");
                        }else if(extra==-110){
                            ToastUtil.s(context, "网络超时");
                        }
                    }
                    if(listener != null){
                        listener.onError("广告播放错误");
                    }
                    return false;
                }
            });

            // A tap anywhere on the root goes through ClickGuard's guarded listener and then to
            // onVideoClick.
            rootView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    onVideoClick(context, listener);
                    return true;
                }
            });
            // Logs buffering start and end only; returning false leaves default info handling in
            // place.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int ned, int i1) {
                    if(ned == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                        LetoTrace.d("videoView", "onInfo  = start ");
                    }else if(ned == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                        LetoTrace.d("videoView", "onInfo  = end ");
                    }
                    return false;
                }
            });

            // Title, description and icon each fall back to the ext end-card value when the
            // video's own value is empty.
            TextView title = rootView.findViewById(99991);
            String titleStr = adBean.video.title;
            if(TextUtils.isEmpty(titleStr)&&adBean.video.ext!=null){
                titleStr = adBean.video.ext.endtitle;
            }
            title.setText(titleStr);
            TextView desc = rootView.findViewById(99992);
            String descStr = adBean.video.desc;
            if(TextUtils.isEmpty(descStr)&&adBean.video.ext!=null){
                descStr = adBean.video.ext.enddesc;
            }
            desc.setText(descStr);

            ImageView logo = rootView.findViewById(99990);
            String iconUrlStr = adBean.video.iconurl;
            if(TextUtils.isEmpty(iconUrlStr)&&adBean.video.ext!=null){
                iconUrlStr = adBean.video.ext.endiconurl;
            }
            // The icon falls back further to dappIconUrl when both the video and ext values are
            // empty.
            GlideUtil.load(context, TextUtils.isEmpty(iconUrlStr)?adBean.dappIconUrl:iconUrlStr, logo);
            // The button uses the ext label when present; otherwise action type 2 gets the
            // download text and every other type gets the details text.
            if(adBean.video!=null&&adBean.video.ext!=null&&!TextUtils.isEmpty(adBean.video.ext.endbutton)){
                actionButton.setText(adBean.video.ext.endbutton);
            }else{
                if(adBean.adActionType == 2){ //下载类型
                    actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_download_apk"));
                }else{
                    actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_go_detail"));
                }
            }

            // The button sends click reports, pauses (which saves remainingMs), then runs the end
            // flow with showSkipText false, so the flow knows a user click started it.
            actionButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    sendClickReports();
                    pauseVideo(context);
                    handleEndClick(context, false, listener);
                    return true;
                }
            });
            // onShow is called only while exposure has not been reported yet; sendExposeReports
            // sets that flag just below.
            if(!exposeReported){
                if(listener!=null){
                    listener.onShow();
                }
            }
            // Expose and start reports go out at bind time, before the player is prepared, so
            // durationMs here is still the pre-prepare value.
            videoWidth = videoView.getWidth();
            videoHeight = videoView.getHeight();
            sendExposeReports();
            sendStartReports();
        }else{
            if(listener != null){
                listener.onError("video ad data is null");
            }
            return;
        }

    }

    /**
     * Does anything only when the ad enables click-to-toggle. A playing video is paused and the
     * click action runs. A stopped video resumes from remainingMs with a new countdown and a fresh
     * progress timer. Click reports go out in both cases, but only the first time.
     */
    private void onVideoClick(Context context, AdDialog.Listener listener) {
        if (adBean.enableClickVideoPlaying) {
            if (videoView.isPlaying()) {
                LetoTrace.i("VideoView", "getCurrentPosition:" + videoView.getCurrentPosition());
                pauseVideo(context);
                handleClick(context, listener);
            } else {
                videoView.setBackground(null);
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
                startCountDown(remainingMs);
                videoView.start();
                paused = false;
                if(progressTimer!=null){
                    progressTimer.cancel();
                }
                startProgressTimer();
            }
            sendClickReports();
        }
    }

    /** Posts the progress message (VIDEO_MSG) every second from now on. */
    private void startProgressTimer() {
        progressTimer =  new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //VIDEO_MSG
                handler.sendEmptyMessage(10081);
            }
        }, 0, 1000);
    }

    /**
     * Does nothing unless the video is playing. remainingMs comes from the position, e.g. 30000 -
     * 12000 = 18000, so a later resume restarts the countdown at 18 s. Countdown and progress
     * ticks stop, and the preview image is shown behind the paused frame.
     */
    private void pauseVideo(Context context) {
        if (videoView != null && videoView.isPlaying()) {
            remainingMs = durationMs - videoView.getCurrentPosition();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            paused = true;
            videoView.pause();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
            }
            loadPreviewImage(context);
        }
    }

    /**
     * Needs adBean.video to be non-null; skips loading when there is no preview URL or the
     * Activity is destroyed.
     */
    private void loadPreviewImage(Context context) {
        if (adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.preimgurl) && mContext != null && !((Activity) mContext).isDestroyed()) {
            GlideUtil.loadImageResource(context, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                @Override
                public void onResourceReady(Drawable resource) {
                    if (videoView != null) {
                        videoView.setBackground(resource);
                    }
                }
            });
        }
    }

    @Override
    public void openApp(Context context) {
        if (!TextUtils.isEmpty(adBean.dappPkgName)) {
            if (!BaseAppUtil.isInstallApp(context, adBean.dappPkgName)) {
                downloadOrInstall(context);
            } else {
                BaseAppUtil.openAppByPackageName(context, adBean.dappPkgName);
                sendApplicationOpenDot();
            }
        } else {
            downloadOrInstall(context);
        }
    }

    /**
     * Installs an APK that was already downloaded, using the same file name as downloadOrInstall:
     * the MD5 of alternateClickUrl plus ".apk" in the app's external downloads folder. Any failure
     * is logged and swallowed.
     */
    public void installDownloadedApk(Context context) {

        try {
            if (adBean == null || TextUtils.isEmpty(adBean.alternateClickUrl)) {
                return;
            }

            String apkName = MD5.md5(adBean.alternateClickUrl) + ".apk";
            File pkgFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            if (pkgFile.exists()) {
                sendInstallStartDot();
                BaseAppUtil.installApk(context, pkgFile);
                registerInstallReceiver(adBean.dappPkgName);
            } else {
                LetoTrace.d(TAG, " apk file is not exist: " + pkgFile.getAbsolutePath());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A file whose length equals dappSize counts as complete and is installed. A file of any other
     * length, or no file, starts a download, but only while none is in flight (downloadId 0).
     */
    public void downloadOrInstall(Context context) {
        if (context == null) return;
        if (adBean != null && !TextUtils.isEmpty(adBean.alternateClickUrl)) {
            String apkName = MD5.md5(adBean.alternateClickUrl) + ".apk";
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            if (file.exists()) {
                if (adBean.dappSize == file.length()) {
                    boolean canInstallPkgStatus = true;
                    // From Android O, installing needs the install-unknown-apps permission.
                    // Without it, the user gets a toast and downloadListener gets error 96.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canInstallPkgStatus = canInstallPackage(context);
                    }
                    if (canInstallPkgStatus) {
                        sendInstallStartDot();
                        BaseAppUtil.installApk(context, file);
                        registerInstallReceiver(adBean.dappPkgName);
                    } else {
                        ToastUtil.s(context, "请开启安装应用权限");
                        if (downloadListener != null) {
                            downloadListener.onError(96);
                        }
                    }
                } else {
                    if (downloadId == 0) {
                        if (actionButton != null) {
                            actionButton.setText(MResource.getIdByName(context, "R.string.loading_download"));
                        }
                        // The returned download id is kept and handed to the receiver, which
                        // matches the completion broadcast against it.
                        downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName, apkName);
                        sendDownloadStartDot();
                        registerDownloadReceiver(downloadId, apkName, adBean.dappPkgName, 5);
                    }
                }
            } else {
                if (downloadId == 0) {
                    if (actionButton != null) {
                        actionButton.setText(MResource.getIdByName(context, "R.string.loading_download"));
                    }
                    downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName, apkName);
                    sendDownloadStartDot();
                    registerDownloadReceiver(downloadId, apkName, adBean.dappPkgName, 5);
                }
            }
        }
    }

    @Override
    public void openDeeplink(Context context) {
        if (!TextUtils.isEmpty(adBean.deeplinkUrl)) {
            Uri uri = Uri.parse(adBean.deeplinkUrl);
            Intent itDeepLink = new Intent(Intent.ACTION_VIEW, uri);
            if (itDeepLink.resolveActivity(context.getPackageManager()) != null) {
                if (BaseAppUtil.hasDeepLink(context, itDeepLink)) {
                    itDeepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(itDeepLink);
                    sendDeeplinkOpenDot();
                } else {
                    openApp(context);
                }
            } else {
                openApp(context);
            }
        } else {
            openApp(context);
        }
    }

    @Override
    public void registerInstallReceiver(final String packageName) {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    mContext.unregisterReceiver(installReceiver);
                } catch (Throwable th) {
                }
                try {
                    if (actionButton != null && context != null) {
                        actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_open"));
                    }
                    sendInstallCompleteDot();
                    BaseAppUtil.openAppByPackageName(mContext, packageName);
                } catch (Throwable th) {
                }
            }
        };
        try {

            mContext.registerReceiver(installReceiver, installFilter);
        } catch (Exception e) {

        }
    }

    @Override
    public void registerDownloadReceiver(final long addId, final String filename, final String packageName, final int downloadType) {
        IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    mContext.unregisterReceiver(downloadReceiver);
                } catch (Throwable th) {
                }
                try {
                    long downloadApkId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    if (downloadApkId == addId) {
                        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + filename;
                        final DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        final DownloadManager.Query reqQ = new DownloadManager.Query();
                        reqQ.setFilterById(new long[]{addId});
                        Cursor c = downloader.query(reqQ);
                        if (c != null && c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                // Above Android M the path comes from the local URI column; on M
                                // and below it comes from the local filename column.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    if (filePath != null) {
                                        Uri uri = Uri.parse(filePath);
                                        destPath = uri.getPath();
                                    }
                                } else {
                                    destPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                }
                            }
                        }
                        File file = new File(destPath);
                        // Nothing happens when the resolved file is missing. Otherwise the
                        // download is reported, then either the install starts or, without install
                        // permission, the user gets a toast and downloadListener gets an error.
                        if (file.exists()) {
                            sendDownloadCompleteDot(destPath);
                            boolean canInstallPkgStatus = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                canInstallPkgStatus = canInstallPackage(context);
                            }
                            if (canInstallPkgStatus) {
                                if (actionButton != null && context != null) {
                                    actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_download_apk"));
                                }
                                sendInstallStartDot();
                                BaseAppUtil.installApk(mContext, file);
                                registerInstallReceiver(packageName);
                            } else {
                                ToastUtil.s(context, "请开启安装应用权限");
                                int errorCode = 0;
                                if (downloadType == 0) {
                                    errorCode = 96;
                                } else if (downloadType == 5 || downloadType == 11) {
                                    errorCode = 80;
                                }
                                if (errorCode != 0 && downloadListener != null) {
                                    downloadListener.onError(96);
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
        };
        try {
            mContext.registerReceiver(downloadReceiver, downloadFilter);
        } catch (Exception e) {

        }
    }

    @Override
    public void sendDownloadCompleteDot(String filePath) {
        LetoTrace.d(TAG, "sendDownloadCompleteDot");
        if (downloadCompleteReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappDownloadedReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappDownloadedReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                downloadCompleteReported = true;
            }
        }
        // Clearing downloadId lets downloadOrInstall start a new download later.
        downloadId = 0;
        if (adSource == 4 || adSource == 5 || adSource == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportDownloadComplete(mContext, filePath);
            }
        }
    }

    @Override
    public void sendInstallStartDot() {
        LetoTrace.d(TAG, "sendInstallStartDot");
        if (installStartReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappStartInstallReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappStartInstallReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                installStartReported = true;
            }
        }
    }

    @Override
    public void sendInstallCompleteDot() {
        LetoTrace.d(TAG, "sendInstallCompleteDot");
        if (installCompleteReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappInstalledReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappInstalledReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                installCompleteReported = true;
            }
        }
        if (adSource == 4 || adSource == 5 || adSource == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportInstallComplete(mContext);
            }
        }
    }

    @Override
    public void sendDownloadStartDot() {
        LetoTrace.d(TAG, "sendDownloadStartDot");
        if (downloadStartReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappStartDownloadReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappStartDownloadReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                downloadStartReported = true;
            }
        }
        if (adSource == 4 || adSource == 5 || adSource == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportDownloadStart(mContext);
            }
        }
    }

    @Override
    public void sendApplicationOpenDot() {
        LetoTrace.d(TAG, "sendApplicationOpenDot");
        if (appOpenReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappOpenedReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappOpenedReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                appOpenReported = true;
            }
        }
        if (adSource == 4 || adSource == 5 || adSource == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportAppOpen(mContext);
            }
        }
    }

    @Override
    public void sendDeeplinkOpenDot() {
        LetoTrace.d(TAG, "sendDeeplinkOpenDot");
        if (deeplinkOpenReported) return;
        if (adBean != null) {
            List<String> urls = adBean.dappDeepLinkReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.dappDeepLinkReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                deeplinkOpenReported = true;
            }
        }
    }

    @Override
    public void sendLandingPageShowDot() {
        LetoTrace.d(TAG, "sendLandingPageShowDot");
        if (landingPageShowReported) return;
        if (adBean != null) {
            List<String> urls = adBean.landingPageShowReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.landingPageShowReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                landingPageShowReported = true;
            }
        }
    }

    @Override
    public void sendLandingPageClickDot() {

        if (landingPageClickReported) return;
        if (adBean != null) {
            List<String> urls = adBean.landingPageClickReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.landingPageClickReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                landingPageClickReported = true;
            }
        }
    }

    @Override
    public void sendLandingPageCloseDot() {
        if (landingPageCloseReported) return;
        if (adBean != null) {
            List<String> urls = adBean.landingPageCloseReportUrls;
            if (urls != null && urls.size() > 0) {
                for (String url : adBean.landingPageCloseReportUrls) {
                    url = buildReportUrl(url, durationMs, durationMs, reportType);
                    AdReporter.report(url, this);
                }
                landingPageCloseReported = true;
            }
        }
    }

    /**
     * Durations are turned into whole seconds by integer division, e.g. 15500 ms gives 15.
     * __LAST_FRAME__ is 1 only when both second values are equal, e.g. 15000 and 14200 give 15 and
     * 14, so 0. Other macros get fixed values, and a URL without a macro is returned unchanged.
     */
    protected String replaceMacros(String url, long durationMs, long durationPlayMs, int reportType) {
        long durationMs2 = durationMs/1000;
        long durationPlayMs2 = durationPlayMs/1000;
        if (url.contains("__DURATION__")) {
            try{
                url = url.replace("__DURATION__", durationMs2 + "");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if (url.contains("__BEGINTIME__")) {
            try{
                url = url.replace("__BEGINTIME__", "0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__ENDTIME__")) {
            try{
                url = url.replace("__ENDTIME__", durationPlayMs2 + "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__FIRST_FRAME__")) {
            try{
                url = url.replace("__FIRST_FRAME__", "1");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__LAST_FRAME__")) {
            try{
                if (durationMs2 == durationPlayMs2) {
                    url = url.replace("__LAST_FRAME__", "1");
                } else {
                    url = url.replace("__LAST_FRAME__", "0");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if (url.contains("__SCENE__")) {
            try{
                url = url.replace("__SCENE__", "4");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__TYPE__")) {
            try{
                url = url.replace("__TYPE__", reportType + "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__BEHAVIOR__")) {
            try{
                url = url.replace("__BEHAVIOR__", "1");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (url.contains("__STATUS__")) {
            try{
                url = url.replace("__STATUS__", "0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Every URL first goes through processUrl; the macro substitution is applied only when the
     * configured platform is "adview".
     */
    public String buildReportUrl(String url, long durationMs, long durationPlayMs, int reportType) {
        url = processUrl(url);
        switch (adConfig.getPlatform()) {
            case "adview":
                url = replaceMacros(url, durationMs, durationPlayMs, reportType);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * A non-empty clickUrl is parsed as an intent URI. It is limited to browsable activities by
     * clearing its component and selector, and falls back to opening alternateClickUrl in a
     * browser when nothing resolves. Without clickUrl, action type 2 goes to the deeplink path and
     * other types open alternateClickUrl. The listener's onClick runs in every case.
     */
    protected void handleClick(Context context, AdDialog.Listener listener) {
        if (!TextUtils.isEmpty(adBean.clickUrl)) {
            try {
                Intent intent = Intent.parseUri(adBean.clickUrl, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(adBean.alternateClickUrl);
                    Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                        itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(itBrowser);
                    }
                }
            } catch (Exception ex) {
                // 异常
            }
        } else {
            if (adBean.adActionType == 2) { //下载类型
                openDeeplink(context);
            } else { //否则 为跳转详情
                Uri uri = Uri.parse(adBean.alternateClickUrl);
                Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                    itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(itBrowser);
                }
            }
        }
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Runs on completion (showSkipText true) and from the action button (false). The branch
     * depends on the platform, and within each branch the first available option wins: end HTML,
     * then end URL, then end image, then the ext end card.
     */
    protected void handleEndClick(Context context, boolean showSkipText, AdDialog.Listener listener) {
        // Branch for platform "yike", except ads whose finalAdFrom is 3, which go to the last
        // branch.
        if (adConfig != null && "yike".equalsIgnoreCase(adConfig.getPlatform()) && adBean.finalAdFrom != 3) {
            if (!TextUtils.isEmpty(adBean.video.endhtml)) { //end html
                // A landing dialog already on screen makes a repeat trigger return without showing
                // another.
                if(landingDialog!=null&&landingDialog.isShowing()){
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html,

                            new LandingPageDialog.Listener() {
                                @Override
                                public void onClick() {
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                    if (adBean.adActionType == 2) {
                                        openDeeplink(context);
                                    } else {
                                        Uri uri = Uri.parse(adBean.alternateClickUrl);
                                        Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                        if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                            itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(itBrowser);
                                        }
                                    }
                                    sendLandingPageClickDot();
                                    sendClickReports();
                                }
                                @Override
                                public void onClose() {
                                    sendLandingPageCloseDot();
                                }
                            }
                    );
                    sendLandingPageShowDot();
                }
            } else {
                if (!TextUtils.isEmpty(adBean.video.endurl)) { //落地页链接
                    Uri uri = Uri.parse(adBean.video.endurl);
                    Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                        itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(itBrowser);
                    }
                    sendLandingPageShowDot();
                    // A button click also holds playback while the external browser is shown; on
                    // completion the video has already stopped.
                    if (!showSkipText) pausePlayback();
                } else {

                    if (!TextUtils.isEmpty(adBean.video.endimg)) {//落地页图片url
                        if(landingDialog!=null&&landingDialog.isShowing()){
                            return;
                        }
                        if (!LetoAd.isDisableLandingPage()) {
                            landingDialog = new LandingPageDialog();
                            landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image,
                                    new LandingPageDialog.Listener() {
                                        @Override
                                        public void onClick() {
                                            if (listener != null) {
                                                listener.onClick();
                                            }
                                            if (adBean.adActionType == 2) {
                                                openDeeplink(context);
                                            } else {
                                                Uri uri = Uri.parse(adBean.alternateClickUrl);
                                                Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                                if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                                    itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(itBrowser);
                                                }
                                            }
                                            if (videoView.isPlaying()) {
                                                pausePlayback();
                                            }
                                            sendLandingPageClickDot();
                                            sendClickReports();
                                        }

                                        @Override
                                        public void onClose() {
                                            sendLandingPageCloseDot();
                                            if (showSkipText) {
                                                if(skipText!=null){
                                                    skipText.callOnClick();
                                                }
                                            } else {
                                                videoView.setBackground(null);
                                                if (!videoView.isPlaying()) {
                                                    videoView.resume();
                                                }
                                            }
                                        }
                                    });
                            sendLandingPageShowDot();
                        }
                    } else {
                        //显示截帧内容
                        if (adBean.video.ext != null) {
                            // The end card's clicks and close are handled by EndCardCallback with
                            // the same listener and showSkipText.
                            EndCardDialog endCardDialog = new EndCardDialog();
                            endCardDialog.show(context, adBean, new EndCardCallback(context, listener, showSkipText));
                        }
                    }
                }
            }
        } else if (adConfig != null && "hongyiapi".equalsIgnoreCase(adConfig.getPlatform())) {
            if (showSkipText) {
                if(adBean.video!=null&&adBean.video.ext!=null&&!TextUtils.isEmpty(adBean.video.ext.endimgurl)){
                    GlideUtil.loadImageResource(context, adBean.video.ext.endimgurl, new IGlideLoadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            if (videoView != null) {
                                videoView.setBackground(resource);
                            }
                        }
                    });
                }
            } else {
                // Turning this on lets later taps on the video pause and resume playback through
                // onVideoClick.
                adBean.enableClickVideoPlaying = true;
                if (!TextUtils.isEmpty(adBean.video.endhtml)) { //end html
                    if(landingDialog!=null&&landingDialog.isShowing()){
                        return;
                    }
                    if (!LetoAd.isDisableLandingPage()) {
                        landingDialog = new LandingPageDialog();
                        landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html,

                                new LandingPageDialog.Listener() {
                                    @Override
                                    public void onClick() {
                                        if (listener != null) {
                                            listener.onClick();
                                        }
                                        if (adBean.adActionType == 2) {
                                            openDeeplink(context);
                                        } else {
                                            Uri uri = Uri.parse(adBean.alternateClickUrl);
                                            Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                            if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                                itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(itBrowser);
                                            }
                                        }
                                        sendLandingPageClickDot();
                                        sendClickReports();
                                    }

                                    @Override
                                    public void onClose() {
                                        sendLandingPageCloseDot();
                                        if (showSkipText) {
                                            if(skipText!=null){
                                                skipText.callOnClick();
                                            }
                                        } else {
                                            videoView.setBackground(null);
                                            if (!videoView.isPlaying()) {
                                                videoView.resume();
                                            }
                                        }
                                    }
                                }
                        );
                        sendLandingPageShowDot();
                    }
                } else {
                    if (!TextUtils.isEmpty(adBean.video.endurl)) { //落地页链接
                        Uri uri = Uri.parse(adBean.video.endurl);
                        Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                        if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(itBrowser);
                        }
                        sendLandingPageShowDot();
                    } else {
                        if (!TextUtils.isEmpty(adBean.video.endimg)) {   //落地页图片url
                            if(landingDialog!=null&&landingDialog.isShowing()){
                                return;
                            }
                            if (!LetoAd.isDisableLandingPage()) {
                                landingDialog = new LandingPageDialog();
                                landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image,
                                        new LandingPageDialog.Listener() {
                                            @Override
                                            public void onClick() {
                                                if (listener != null) {
                                                    listener.onClick();
                                                }
                                                if (adBean.adActionType == 2) {
                                                    openDeeplink(context);
                                                } else {
                                                    Uri uri = Uri.parse(adBean.alternateClickUrl);
                                                    Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                                    if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                                        itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(itBrowser);
                                                    }
                                                }
                                                if (videoView.isPlaying()) {
                                                    pausePlayback();
                                                }
                                                sendLandingPageClickDot();
                                                sendClickReports();
                                            }

                                            @Override
                                            public void onClose() {
                                                sendLandingPageCloseDot();
                                                if (showSkipText) {
                                                    if(skipText!=null){
                                                        skipText.callOnClick();
                                                    }
                                                } else {
                                                    videoView.setBackground(null);
                                                    if (!videoView.isPlaying()) {
                                                        replay();
                                                    }
                                                }
                                            }
                                        }
                                );
                                sendLandingPageShowDot();
                            }
                        } else {
                            // With ext data but no end page, the button acts right away with no
                            // dialog: deeplink for action type 2, otherwise the ext button URL,
                            // followed by the click and show reports.
                            if (adBean.video.ext != null) {
                                if (listener != null) {
                                    listener.onClick();
                                }
                                if (adBean.adActionType == 2) {
                                    openDeeplink(context);
                                } else {
                                    if (!LetoAd.isDisableLandingPage()) {
                                        Uri uri = Uri.parse(adBean.video.ext.endbuttonurl);
                                        Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                        if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                            itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(itBrowser);
                                        }
                                    }
                                }
                                sendLandingPageClickDot();
                                sendClickReports();
                                sendLandingPageShowDot();
                            } else {

                                if (adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.preimgurl) && context != null && !((Activity) context).isDestroyed()) {
                                    GlideUtil.loadImageResource(context, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                                        @Override
                                        public void onResourceReady(Drawable resource) {
                                            videoView.setBackground(resource);
                                        }
                                    });
                                }
                            }
                        }

                    }
                }
            }
        } else {
            // For every other platform, click-to-toggle is turned on before the end options run,
            // whether the trigger was completion or the button.
            adBean.enableClickVideoPlaying = true;
            if (!TextUtils.isEmpty(adBean.video.endhtml)) { //end html
                if(landingDialog!=null&&landingDialog.isShowing()){
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html,

                            new LandingPageDialog.Listener() {
                                @Override
                                public void onClick() {
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                    if (adBean.adActionType == 2) {
                                        openDeeplink(context);
                                    } else {
                                        Uri uri = Uri.parse(adBean.alternateClickUrl);
                                        Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                        if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                            itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(itBrowser);
                                        }
                                    }
                                    sendLandingPageClickDot();
                                    sendClickReports();
                                }

                                @Override
                                public void onClose() {
                                    sendLandingPageCloseDot();
                                    if (showSkipText) {
                                        if(skipText!=null){
                                            skipText.callOnClick();
                                        }
                                    } else {
                                        videoView.setBackground(null);
                                        if (!videoView.isPlaying()) {
                                            replay();
                                        }
                                    }
                                }
                            }
                    );
                    sendLandingPageShowDot();
                }
            } else {
                if (!TextUtils.isEmpty(adBean.video.endurl)) { //落地页链接
                    Uri uri = Uri.parse(adBean.video.endurl);
                    Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(itBrowser);
                    }
                    sendLandingPageShowDot();
                } else {
                    if (!TextUtils.isEmpty(adBean.video.endimg)) {   //落地页图片url
                        if(landingDialog!=null&&landingDialog.isShowing()){
                            return;
                        }
                        if (!LetoAd.isDisableLandingPage()) {
                            landingDialog = new LandingPageDialog();
                            landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image,
                                    new LandingPageDialog.Listener() {
                                        @Override
                                        public void onClick() {
                                            if (listener != null) {
                                                listener.onClick();
                                            }
                                            if (adBean.adActionType == 2) {
                                                openDeeplink(context);
                                            } else {
                                                Uri uri = Uri.parse(adBean.alternateClickUrl);
                                                Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                                if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                                    itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(itBrowser);
                                                }
                                            }
                                            if (videoView.isPlaying()) {
                                                videoView.pause();
                                            }
                                            sendLandingPageClickDot();
                                            sendClickReports();
                                        }

                                        @Override
                                        public void onClose() {
                                            sendLandingPageCloseDot();
                                            if (showSkipText) {
                                                if(skipText!=null){
                                                    skipText.callOnClick();
                                                }
                                            } else {
                                                videoView.setBackground(null);
                                                if (!videoView.isPlaying()) {
                                                    replay();
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                        sendLandingPageShowDot();
                    } else {
                        // A visible end card blocks a second one, and the new dialog is kept in
                        // the field so that this check works.
                        if (adBean.video.ext != null) {
                            if(endCardDialog!=null&&endCardDialog.isShowing()){
                                return;
                            }
                            endCardDialog = new EndCardDialog();
                            endCardDialog.show(context, adBean, new EndCardDialog.Listener() {
                                @Override
                                public void onClick() {
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                    if (adBean.adActionType == 2) {
                                        openDeeplink(context);
                                    } else {
                                        if (!LetoAd.isDisableLandingPage()) {
                                            Uri uri = Uri.parse(adBean.video.ext.endbuttonurl);
                                            Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                            if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                                itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(itBrowser);
                                            }
                                        }
                                    }
                                    sendLandingPageClickDot();
                                    sendClickReports();
                                }

                                @Override
                                public void onClose() {
                                    sendLandingPageCloseDot();
                                    if (showSkipText) {
                                        if(skipText!=null){
                                            skipText.callOnClick();
                                        }
                                    } else {
                                        videoView.setBackground(null);
                                        if (!videoView.isPlaying()) {
                                            replay();
                                        }
                                    }
                                }
                            });
                            sendLandingPageShowDot();
                        } else {

                            if (adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.endimgurl) && context != null && !((Activity) context).isDestroyed()) {
                                GlideUtil.loadImageResource(context, adBean.video.ext.endimgurl, new IGlideLoadListener() {
                                    @Override
                                    public void onResourceReady(Drawable resource) {
                                        videoView.setBackground(resource);
                                    }
                                });
                            }

                        }
                    }
                }
            }

        }

    }
    /**
     * A non-positive value starts nothing. Each tick stores the remaining time and, until
     * completion, posts the whole seconds left, e.g. 14600 ms shows 14s. When the timer finishes,
     * it clears remainingMs and posts the message that reveals the skip text.
     */
    public void startCountDown(long remain) {
        if(remain<=0){
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Restarting hides the skip text again; skipText is not null-checked here, so the
            // layout must provide it once a timer exists.
            skipText.setVisibility(View.GONE);
        }
        countDownTimer = new CountDownTimer(remain, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs = millisUntilFinished;
                int sec = (int) (millisUntilFinished / 1000);
                LetoTrace.d("count down", "======remainTime=====" + sec);
                if(!completed){
                    Message msg = new Message();
                    msg.what = 10084;
                    msg.obj = sec;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFinish() {
                remainingMs = 0;
                handler.sendEmptyMessageDelayed(10083, 0);
            }

        }.start();

    }

    /**
     * Reaches the player through VideoView's private mMediaPlayer field and sets both channels to
     * the same volume, where 0 is mute and 1 is full. Any failure, such as no player yet, is
     * swallowed.
     */
    public void setVolume2(float volume, Object videoView) {
        try {
            Class<?> clazz = Class.forName("android.widget.VideoView");
            Field mMediaPlayer = clazz.getDeclaredField("mMediaPlayer");
            mMediaPlayer.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) mMediaPlayer.get(videoView);
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
        }
    }

    /**
     * When stopped, this shows the end image and posts the replay message 10 ms later. It sets
     * paused so the seek-complete callback restarts playback, and applies the checkbox's mute
     * state to the player. When already playing, it only sets the preview image as the background.
     */
    public void replay(){
        if(videoView!=null){
            if(!videoView.isPlaying()){
                if(adBean.video!=null&&adBean.video.ext!=null&&mContext!=null&&!((Activity)mContext).isDestroyed()){
                    GlideUtil.loadImageResource(mContext, adBean.video.ext.endimgurl, new IGlideLoadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            videoView.setBackground(resource);
                        }
                    });
                }
                handler.sendEmptyMessageDelayed(10082, 10);
                paused = true;
                CheckBox checkBox = rootView.findViewById(99989);
                if(checkBox!=null){
                    if (checkBox.isChecked()) {
                        setVolume2(0, videoView);
                        checkBox.setButtonDrawable(MResource.getIdByName(mContext, "R.drawable.leto_voice_close"));
                    } else {
                        setVolume2((float)1, videoView);
                        checkBox.setButtonDrawable(MResource.getIdByName(mContext, "R.drawable.leto_voice_open"));
                    }
                }
            }else{
                if(adBean!=null&&adBean.video!=null&&adBean.video.ext!=null&&!TextUtils.isEmpty(adBean.video.ext.preimgurl)&&mContext!=null&&!((Activity)mContext).isDestroyed()){
                    GlideUtil.loadImageResource(mContext, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            if(videoView!=null){
                                videoView.setBackground(resource);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Holds playback and stops both timers, but unlike pauseVideo it leaves remainingMs at the
     * last countdown tick and loads no preview. Errors are swallowed.
     */
    public void pausePlayback(){
        try{
            if(videoView!=null&&videoView.isPlaying()){
                videoView.pause() ;
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
                paused = true;
                if(progressTimer!=null){
                    progressTimer.cancel();
                    progressTimer.purge();
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void destroy() {
        super.destroy();
        stopTimers();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Zeroing remainingMs makes the next replay message seek to 0 and restart from the beginning.
     */
    public void resetCountDown(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        remainingMs = 0;
    }
    /**
     * Cancels and drops both timers and resets the playback flags, so a later start builds fresh
     * timers.
     */
    public void stopTimers(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(progressTimer!=null){
            progressTimer.cancel();
            progressTimer = null;
        }
        playStarted = false;
        paused = false;
        remainingMs = 0;
    }

    public boolean isPlaying(){
        if(videoView!=null){
            return videoView.isPlaying();
        }else{
            return false;
        }
    }
    /**
     * Sends every tracker list in the exposure map through processUrl only, without macros.
     * Play-monitor URLs get the macros with 0 ms played. The flag is set even when nothing was
     * sent, so this runs once per view.
     */
    public void sendExposeReports() {
        if(exposeReported){
            return;
        }
        if(adBean==null){
            return;
        }
        if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
            for (List<String> trackers : adBean.exposeReportUrls.values()) {
                for (int i=0;i<trackers.size();i++){
                    System.out.println("Value = " + trackers.get(i));
                    String url = trackers.get(i);
                    url = processUrl(url);
                    AdReporter.report(url, null);
                }
            }
        }
        if (playMonitorUrls != null && playMonitorUrls.size()>0) {
            for (String url : playMonitorUrls) {
                url = buildReportUrl(url, durationMs, 0, reportType);
                AdReporter.report(url, this);
            }
        }
        if (!TextUtils.isEmpty(adBean.mgcExposeReportUrl)) {
            AdReporter.report(adBean.mgcExposeReportUrl, null);
        }
        if (adSource == 4) {
            AdManager.getInstance().reportShow(mContext);
            AdManager.getInstance().reportExpose(mContext);
        }
        exposeReported = true;
    }
    /**
     * Sends loaded trackers only for platform "yike", but sets the flag in every case, so later
     * prepares never send them.
     */
    public void sendLoadedReports() {
        if(yikeLoadedSent){
            return;
        }
        if(adBean==null||adBean.video==null){
            return;
        }
        if (adConfig != null && "yike".equalsIgnoreCase(adConfig.getPlatform())) {
            List<String> loadedtrackers = adBean.video.loadedtrackers;
            if (loadedtrackers != null && loadedtrackers.size() > 0) {
                for (String url : loadedtrackers) {
                    AdReporter.report(url, null);
                }
            }
        }
        yikeLoadedSent = true;
    }

    /**
     * Start trackers get the macros with 0 ms played, so __ENDTIME__ becomes 0 and __LAST_FRAME__
     * is 1 only when durationMs is under 1000.
     */
    public void sendStartReports() {
        if(startSent){
            return;
        }
        if(adBean==null||adBean.video==null){
            return;
        }
        if (startTrackers != null && startTrackers.size() > 0) {
            for (String url : startTrackers) {
                AdReporter.report(buildReportUrl(url, durationMs, 0, reportType), this);
            }
        }
        startSent = true;
    }

    /**
     * Complete trackers also pass 0 ms played, e.g. durationMs 15000 gives __DURATION__ 15 and
     * __LAST_FRAME__ 0.
     */
    public void sendCompleteReports() {
        if(completeSent){
            return;
        }
        if(adBean==null||adBean.video==null){
            return;
        }
        if (completeTrackers != null && completeTrackers.size() > 0) {
            for (String url : completeTrackers) {
                AdReporter.report(buildReportUrl(url, durationMs, 0, reportType), this);
            }
        }
        completeSent = true;
    }
    /**
     * Sends ad click URLs through processUrl, VAST click trackers with the full-duration macros,
     * and the mgc click URL as is, once per view.
     */
    public void sendClickReports() {
        if(clickReported){
            return;
        }
        List<String> clickReportUrls = adBean.clickReportUrls;
        if (clickReportUrls != null && clickReportUrls.size() > 0) {
            for (int i=0;i<clickReportUrls.size();i++){
                System.out.println("Value = " + clickReportUrls.get(i));
                String url = clickReportUrls.get(i);
                url = processUrl(url);
                AdReporter.report(url, null);
            }
        }

        for (String url : vastClickTrackers) {
            AdReporter.report(buildReportUrl(url, durationMs, durationMs, reportType), this);
        }
        if (!TextUtils.isEmpty(adBean.mgcClickReportUrl)) {
            AdReporter.report(adBean.mgcClickReportUrl, null);
        }
        clickReported = true;
    }

    /**
     * Runs the timer and countdown messages on the handler's thread, where the views can be
     * changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10081: // 播放进度
                    if (videoView != null) {
                        // Progress rate is position over durationMs, e.g. 9000 / 30000 = 0.3. Only
                        // the next checkpoint is checked, and it fires only when the rate is
                        // strictly above it, so at most one checkpoint fires per one-second tick.
                        final int duration = videoView.getCurrentPosition();
                        LetoTrace.d("videoView", "VIDEO_MSG   duration： " + duration);
                        double rate = (float)duration/durationMs;
                        if(checkpoints.size()>0&&nextCheckpointIndex<checkpoints.size()){
                            double checkpoint = checkpoints.get(nextCheckpointIndex);
                            if(rate>checkpoint){
                                checkPlayPercentage(checkpoint);
                                nextCheckpointIndex++;
                            }
                        }
                        // After completion each tick keeps the countdown hidden and the skip text
                        // shown.
                        if(completed){
                            if(countdownText!=null){
                                countdownText.setVisibility(View.GONE);
                            }
                            if(skipText!=null){
                                skipText.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    break;
                case 10082: // 重播
                    if(videoView!=null){
                        LetoTrace.d("videoView", "seekTo " + remainingMs + "###############");
                        // Zero remaining means a full restart from the first frame. Otherwise it
                        // seeks to the played offset, e.g. 30000 - 18000 = 12000, and the
                        // seek-complete callback resumes play because replay set paused.
                        if(remainingMs==0){
                            videoView.seekTo(0);
                            videoView.start();
                            playStarted = true;
                            checkPlayPercentage(0);
                        }else{
                            int seek = (int)durationMs - (int)remainingMs;
                            if(seek<0){
                                seek = 0;
                            }
                            videoView.seekTo(seek);
                        }
                    }
                    break;
                case 10083: // 倒计时结束
                    if(countdownText!=null){
                        countdownText.setVisibility(View.GONE);
                    }
                    if(skipText!=null){
                        skipText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10084: // 倒计时
                    int remain = (Integer) msg.obj;
                    if(remain>0&&!completed){
                        if(countdownText!=null){
                            countdownText.setText(remain+"s");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles clicks and close on the end card. It holds the context, listener and showSkipText
     * that handleEndClick was called with, so its nested landing dialog can act the same way.
     */
    private class EndCardCallback implements EndCardDialog.Listener {
        private final Context context;
        private final AdDialog.Listener listener;
        private final boolean showSkipText;

        EndCardCallback(Context context, AdDialog.Listener listener, boolean showSkipText) {
            this.context = context;
            this.listener = listener;
            this.showSkipText = showSkipText;
        }

        @Override
        public void onClick() {
            if (listener != null) {
                listener.onClick();
            }
            if (adBean.adActionType == 2) {
                openDeeplink(context);
            } else if (!LetoAd.isDisableLandingPage()) {
                if (landingDialog != null) {
                    landingDialog.dismiss();
                    landingDialog = null;
                }
                landingDialog = new LandingPageDialog();
                landingDialog.show(context, adBean.video.ext.endbuttonurl, Constant.yk_type_url,
                        new LandingPageDialog.Listener() {
                            @Override
                            public void onClick() {
                                if (listener != null) {
                                    listener.onClick();
                                }
                                if (adBean.adActionType == 2) {
                                    openDeeplink(context);
                                } else {
                                    Uri uri = Uri.parse(adBean.alternateClickUrl);
                                    Intent itBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                    if (itBrowser.resolveActivity(context.getPackageManager()) != null) {
                                        itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(itBrowser);
                                    }
                                }
                                sendClickReports();
                            }

                            @Override
                            public void onClose() {
                                sendLandingPageCloseDot();
                                if (showSkipText) {
                                    if(skipText!=null){
                                        skipText.callOnClick();
                                    }
                                } else {
                                    videoView.setBackground(null);
                                    if (!videoView.isPlaying()) {
                                        videoView.resume();
                                    }
                                }
                            }
                        });
                sendLandingPageShowDot();
            }
        }

        @Override
        public void onClose() {
            sendLandingPageCloseDot();
        }
    }

    /**
     * Keys are the checkpoint rates, so duplicate rates collapse into one entry, all marked not
     * reached. Sorting with DoubleComparator fixes the order in which the progress handler steps
     * through them.
     */
    public void initCheckpoints() {
        checkpointReached.clear();
        checkpoints.clear();
        if (adBean == null || adBean.video == null || adBean.video.playPercentage == null || adBean.video.playPercentage.size() <= 0) {
            return;
        }
        for (PlayPercentage p : adBean.video.playPercentage) {
            checkpointReached.put(p.checkpoint, false);
        }
        checkpointReached = sortByCheckpoint(checkpointReached);
        for (double rate : checkpointReached.keySet()) {
            checkpoints.add(rate);
        }
    }

    /**
     * Finds the configured entry equal to checkPoint; with duplicates, the last one wins. It
     * returns early when there is no entry or the checkpoint was already reached. For "adview" it
     * also resends the exposure trackers, then sends this checkpoint's trackers with 0 ms played
     * and marks it reached. Exceptions are swallowed.
     */
    public void checkPlayPercentage(double checkPoint) {
        try {
            if (adBean == null || adBean.video == null || adBean.video.playPercentage == null) {
                return;
            }
            PlayPercentage playPercentage = null;
            for (PlayPercentage _p : adBean.video.playPercentage) {
                if (checkPoint == _p.checkpoint) {
                    playPercentage = _p;
                }
            }
            if (playPercentage == null || checkpointReached == null) {
                return;
            }

            if (checkpointReached.get(checkPoint)) {
                return;
            }
            LetoTrace.d("PlayPercentageDot", "PlayPercentageDot checkPoint=" + checkPoint);
            if (adConfig != null && "adview".equalsIgnoreCase(adConfig.getPlatform())) {
                if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                    for (List<String> trackers : adBean.exposeReportUrls.values()) {
                        for (int i = 0; i < trackers.size(); i++) {
                            String url = trackers.get(i);
                            url = processUrl(url);
                            AdReporter.report(url, null);
                        }
                    }
                }
            }
            for (String url : playPercentage.trackers) {
                url = buildReportUrl(url, durationMs, 0, reportType);
                AdReporter.report(url, this);
            }
            checkpointReached.put(checkPoint, true);
            // The 0 checkpoint is fired from onPrepared, so moving the index to 1 keeps the
            // progress handler from waiting on it.
            if (checkPoint == 0) {
                nextCheckpointIndex = 1;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a TreeMap ordered by DoubleComparator, or null for a null or empty map.
     */
    public static Map<Double, Boolean> sortByCheckpoint(Map<Double, Boolean> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<Double, Boolean> sortMap = new TreeMap<Double, Boolean>(new DoubleComparator()
        );
        sortMap.putAll(map);
        return sortMap;
    }

}
