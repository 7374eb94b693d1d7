/*
 * Runs the launch screen: on first start it shows an agreement dialog, then requests storage and
 * phone-state permissions, and once they are granted it shows an optional full-screen ad with a
 * countdown. The countdown finishing, a tap on the screen and a tap on the ad all lead into
 * startMainScreen, which picks the next activity from the ad click, a view intent's URI or a
 * forwarded update extra. mClickSkipAndShowed and mResume together let the next screen start once
 * and not while paused; a launch attempted while paused is replayed by onResume.
 */
package com.norvinor.website.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvinor.website.http.RequestFactory;

import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.R;
import com.norvinor.website.http.DefaultCallback;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.service.MyAccessibilityService;
import com.norvinor.website.ui.widget.AgreementDialogFragment;
import com.norvinor.website.ui.widget.CircleProgressbar;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;
import com.lzy.okgo.request.GetRequest;

public class SplashActivity extends BaseActivity {

    /**
     * Requested together under request code 1; index 0 is also the permission checked for showing
     * a rationale after a denial.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private FrameLayout splashContainer;
    private FrameLayout adContainer;
    private CircleProgressbar countdownView;
    /**
     * Data of a VIEW intent, read in initViews; null for other launches.
     */
    private Uri uri;
    /**
     * Parsed from the third ad field; forwarded as extra_forappupdate only when the ad was
     * clicked.
     */
    private int appUpdateVersion;
    /**
     * Set by the first tap on the splash container so later taps are ignored.
     */
    private boolean mClickSkip = false;
    /**
     * Set when the ad image is tapped; makes startMainScreen pass appUpdateVersion instead of
     * reading the URI or the launch extras.
     */
    private boolean mClickAd = false;
    /**
     * True once startMainScreen has been entered; blocks a second launch and, if set while paused,
     * tells onResume to retry.
     */
    private boolean mClickSkipAndShowed = false;
    /**
     * False while paused, so startMainScreen defers instead of starting an activity in the
     * background.
     */
    private boolean mResume = true;

    /**
     * Shows the agreement dialog unless the stored agreement version is at least 3; e.g. a stored
     * 2 or a missing key (read as 0) shows it again. Both the agree path and the already-accepted
     * path end in the permission request, so the rest of startup waits on the user's choice.
     */
    private void showAgreementIfNeeded() {
        SharedPreferences agreement = this.getApplicationContext().getSharedPreferences("agreement", Context.MODE_PRIVATE);
        boolean hasShown = agreement.getInt("version", 0) >= 3;
        if (!hasShown) {
            AgreementDialogFragment fragment = AgreementDialogFragment.newInstance();
            if (fragment.isAdded()) {
                fragment.dismiss();
            } else {
                fragment.show(this.getSupportFragmentManager(), "");
                // Refusing ends the activity and the whole process, so the app does not continue
                // without acceptance.
                fragment.setRefuseListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                    System.exit(0);
                });
                fragment.setAgreeListener((dialog, which) -> {
                    SharedPreferences.Editor editor = agreement.edit();
                    // Storing 3 makes the check above pass on every later launch.
                    editor.putInt("version", 3);
                    editor.apply();
                    dialog.dismiss();
                    requestStoragePermissions();
                });
            }
        } else {
            requestStoragePermissions();
        }
    }

    private final CircleProgressbar.ProgressListener mProgressListener = new CircleProgressbar.ProgressListener() {
        @Override
        public void progressUpdate(int progressType, int progress) {
            // Type 1 matches the id passed to setProgressListener in initViews; at 100 the 3100 ms
            // countdown has run out.
            if (progressType == 1 && progress == 100) {
                startMainScreen();
            }
        }
    };

    /**
     * Reached from the countdown, a container tap or an ad tap, so the first caller gets through
     * and later ones return at the guard.
     */
    private void startMainScreen() {
        if (mClickSkipAndShowed) {
            return;
        }
        mClickSkipAndShowed = true;
        // When paused the flag stays set; onResume clears it and calls again, so the launch
        // happens once the user returns.
        if (!mResume) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), NewHomeActivity.class);
        // An ad click takes priority over any deep link or forwarded update extra.
        if (mClickAd) {
            intent.putExtra("extra_forappupdate", appUpdateVersion);
        } else {
            // A view URI with host AppDetail and a non-empty AppId opens the detail screen
            // instead; e.g. AppId=42 gives an AppEntity with id 42. The blank check below maps a
            // whitespace-only value to id 0.
            if (uri != null && "AppDetail".equals(uri.getHost()) && !TextUtils.isEmpty(uri.getQueryParameter("AppId"))) {
                AppEntity app = new AppEntity();
                String parameter = uri.getQueryParameter("AppId");
                if (parameter == null || "".equals(parameter.trim())) {
                    parameter = "0";
                }
                app.setAppId(Long.parseLong(parameter));
                intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
            } else {
                // Otherwise a positive extra_forappupdate from the launch intent is passed
                // through; 0 or absent adds nothing.
                int update = getIntent().getIntExtra("extra_forappupdate", 0);
                if (update > 0) {
                    intent.putExtra("extra_forappupdate", update);
                }
            }
        }
        this.startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private void showAdIfEnabled() {
        if (AppPreferences.isFullScreen()) {
            showAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
        if (mClickSkipAndShowed) {
            // Clearing the flag first lets startMainScreen pass its guard and complete the launch
            // deferred while paused.
            mClickSkipAndShowed = false;
            startMainScreen();
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }
        splashContainer = findViewById(R.id.rl_splash_container);
        countdownView = findViewById(R.id.count_down);
        adContainer = findViewById(R.id.ll_ad_container);

        countdownView.setOutLineColor(Color.TRANSPARENT);
        countdownView.setInCircleColor(Color.parseColor("#505559"));
        countdownView.setProgressColor(Color.parseColor("#1BB079"));
        countdownView.setProgressLineWidth(5);
        countdownView.setProgressType(CircleProgressbar.ProgressType.COUNT);
        // The countdown lasts 3100 ms but is only started inside showAd.
        countdownView.setTimeMillis(3100L);
        countdownView.setProgressListener(1, mProgressListener);

        splashContainer.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);

        splashContainer.setOnClickListener(v -> {
            if (mClickSkip) {
                return;
            }
            mClickSkip = true;
            startMainScreen();
        });
        // setOnClickListener makes the view clickable, so clickability is turned off afterwards;
        // it is enabled again only once permissions are granted.
        splashContainer.setClickable(false);
    }

    /**
     * Expects the stored ad info as exactly four '|'-separated fields: field 1 is the image
     * address, field 2 the number kept in appUpdateVersion and field 3 the id sent with the hit
     * count; field 0 is not read. Any other shape returns without starting the countdown.
     */
    private void showAd() {
        String content = AppPreferences.getAdInfo();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // E.g. "x|img|5|77" splits into four parts, giving appUpdateVersion 5 and AdId 77 on
        // click.
        String[] result = content.split("\\|");
        if (result.length != 4) {
            return;
        }

        if (adContainer != null && !isFinishing()) {
            ImageView imageView = new ImageView(this);
            adContainer.removeAllViews();
            adContainer.addView(imageView, -1, -1);
            // The countdown starts before the image loads, so the screen advances after 3100 ms
            // whether or not the image appears.
            countdownView.start();
            String adLink = result[3];
            try {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(currentActivity).load(ImageLoader.buildGlideUrl(result[1])).into(imageView);
                String link = result[2];
                if (!StringUtils.isEmpty(link)) {
                    // A non-numeric value throws here and is caught below, leaving the image shown
                    // but without a click listener.
                    appUpdateVersion = Integer.parseInt(link);
                    imageView.setOnClickListener(v -> {
                        mClickAd = true;
                        if (!StringUtils.isEmpty(adLink)) {
                            // The hit is sent and startMainScreen runs right after, without
                            // waiting for the reply.
                            GetRequest request = RequestFactory.getRequest("https://api.example/v99/Method/Count.aspx", currentActivity);
                            request.params("Act", "AdHits");
                            request.params("AdId", adLink);
                            request.execute(new DefaultCallback());
                        }
                        startMainScreen();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If the container is missing or the activity is finishing, go straight to the next
            // screen.
            startMainScreen();
        }
    }

    /**
     * 开始请求权限
     */
    private void requestStoragePermissions() {
        // Code 1 ties the result to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag means an existing task was brought forward, so this splash instance closes
        // instead of restarting the flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        String romType = DeviceUtils3.getRomType();
        if (!StringUtils.isEmpty(romType) && romType.equals("sys_miui")) {
            Intent intent1 = new Intent(this, MyAccessibilityService.class);
            stopService(intent1);
        }
        SensitiveWordChecker.init();
        // initViews must run before the agreement flow, because the permission result uses
        // splashContainer and showAd uses the countdown view.
        initViews();
        showAgreementIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // On success the ad is shown and taps on the splash are enabled; otherwise the
            // reminder dialog offers another try.
            if (allPermissionsGranted(permissions, grantResults)) {
                showAdIfEnabled();
                if (splashContainer != null) {
                    splashContainer.setClickable(true);
                }
            } else {
                // 权限被用户拒绝了
                requestPermissionsFail();
            }
        }
    }


    public void requestPermissionsFail() {
        UiHelper.showDialogWithFlags(SplashActivity.this, "权限提醒", "示例盒子需要读写文件和手机状态权限，请点击允许好让盒子继续为您服务", "允许", (dialog, which) -> {
            // While the system still allows a rationale the request is repeated in place; once
            // that returns false the app's settings page is opened instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permissions[0])) {
                ActivityCompat.requestPermissions(SplashActivity.this, permissions, 1);
            } else {
                Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent1.setData(Uri.fromParts("package", "com.norvinor.website", null));
                startActivity(intent1); // 跳转到应用的设置界面
            }
        }, "退出", (dialog, which) -> finish(), true, true);
    }


    /**
     * Returns false on the first denied entry; empty arrays or arrays of different lengths yield
     * true.
     */
    private boolean allPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0 && permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

}
