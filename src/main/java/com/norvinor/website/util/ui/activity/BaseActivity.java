/*
 * Base activity that, in onCreate, hides the window title, sets up ImmersionBar, zeroes the bottom
 * padding of the content view, records the status bar height and grabs a LayoutInflater. It then
 * offers shared UI services: a splash overlay with a rotating icon (initSplash, then HiddenSplash
 * to toggle it), a single loading dialog that each show replaces, rapid-click checks, message and
 * title-bar helpers routed through ViewHelper2, and launching fragment classes inside
 * ContainerEmptyActivity. onDestroy removes the activity from ActivityStack and nulls the inflater
 * and dialog, so showLoadingView called later returns without showing anything.
 */
package com.norvinor.website.util.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.manager.ActivityStack;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.core.manager.TimeGuard;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.ContainerEmptyActivity;
import com.norvinor.website.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.ui.ViewHelper2;
import com.gyf.immersionbar.ImmersionBar;

/**
 * @description: 基础的Activity
 */
@SuppressLint("Registered")
public class BaseActivity extends BaseBroadcastActivity {

    protected UserEntity currentUser;
    /**
     * Equals this from onCreate until onDestroy and is null outside that span. It is the context
     * for the network check, the splash animation, the loading dialog and container launches.
     */
    public BaseActivity currentActivity;
    protected LayoutInflater layoutInflater;

    /**
     * Filled in onCreate from createMessageHandler().
     */
    protected WeakHandler<MessageCallback> stateHolder;
    /**
     * Holds at most one dialog. showLoadingView dismisses the previous one before building a new
     * one, and the field is null whenever no dialog is held.
     */
    private AlertDialog loadingDialog;

    /**
     * 启动页
     */
    protected View splashView, splashContent;
    protected ImageView splashImage;
    /**
     * Loaded once in initSplash and reused by HiddenSplash(true) to restart the spin.
     */
    protected Animation splashAnimation;

    /**
     * Stays -1 until onCreate stores the value from ScreenUtil.
     */
    public int statusBarHeight1 = -1; // 状态栏高度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate so it comes before any content the superclass chain may
        // set. The platform throws if a window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        stateHolder = createMessageHandler();
        getActivity2();
        // Runs after getActivity2, so it clears whatever bottom padding exists at that point and
        // keeps the top, left and right padding.
        clearContentBottomPadding();
        statusBarHeight1 = ScreenUtil.getStatusBarHeight(this);
        currentActivity = this;
        DensityUtils.init((Context) this);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Subclasses can override this to change or drop the ImmersionBar setup, which here enables
     * keyboard handling.
     */
    protected void getActivity2() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    /**
     * Any failure is printed and ignored, for example a NullPointerException when the content view
     * cannot be found.
     */
    private void clearContentBottomPadding() {
        try {
            View content = getWindow().findViewById(android.R.id.content);
            int insetTop = content.getPaddingTop();
            int insetRight = content.getPaddingRight();
            int insetLeft = content.getPaddingLeft();
            content.setPadding(insetLeft, insetTop, insetRight, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only calls ViewHelper2.setTitle with an empty string.
     */
    protected void registerBroadcastReceiver() {
        ViewHelper2.setTitle(this, "");
    }

    /**
     * Does nothing while DeviceUtils3 reports a network. It reads currentActivity, so it is meant
     * to run between onCreate and onDestroy.
     */
    protected void releaseBroadcastRegistrar() {
        if (!DeviceUtils3.isNetworkAvailable(currentActivity)) {
            showWirelessSettingsDialog();
        }
    }

    /**
     * The confirm button opens the system wireless settings screen. The cancel button is passed a
     * null listener.
     */
    private void showWirelessSettingsDialog() {
        UiHelper.showDialog(this, getString(R.string.general_wireless_warning_title),
                getString(R.string.general_wireless_warning_hint), "确认", (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)), "取消", null);
    }

    @Override
    protected void onDestroy() {
        // The activity must leave ActivityStack before currentActivity is nulled on the next line.
        // Nulling layoutInflater makes any later showLoadingView return early.
        if (currentActivity != null)
            ActivityStack.getInstance().remove(currentActivity);
        currentActivity = null;
        layoutInflater = null;
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initSplash() {
        initSplash(null);
    }

    /**
     * With a parentView, the splash views are looked up in that view, otherwise in the activity's
     * own layout. If splash_view is absent it returns early, but splashContent has already been
     * assigned by then.
     */
    public void initSplash(View parentView) {
        if (parentView != null) {
            splashView = parentView.findViewById(R.id.splash_view);
            splashContent = parentView.findViewById(R.id.splash_content);
        } else {
            splashView = findViewById(R.id.splash_view);
            splashContent = findViewById(R.id.splash_content);
        }
        if (splashView == null) {
            return;
        }
        splashImage = splashView.findViewById(R.id.iv_loading);
        splashView.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        splashImage.setColorFilter(AppPreferences.getSkinColorValue());
        splashAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.rotate);
        splashImage.startAnimation(splashAnimation);
        // This cast requires the iv_loading view to sit in a LinearLayout. The icon is then
        // resized to a 40dp square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splashImage.getLayoutParams();
        int width = DensityUtils.dpToPx(currentActivity, 40.0F);
        params.width = width;
        params.height = width;
        splashImage.setLayoutParams(params);
        RoundRelativeLayout frameLayout = splashView.findViewById(R.id.pcf_view);
        // Color 0 is fully transparent ARGB, and with alpha 0 the round frame behind the spinner
        // does not show.
        frameLayout.setColor(0);
        frameLayout.setAlhpa(0);
        ((TextView) splashView.findViewById(R.id.tv_loading)).setVisibility(View.GONE);
    }

    /**
     * 是否快速点击
     */
    protected boolean isRapidClick() {
        // Uses a default window of 500.
        return isRapidClick(500L);
    }

    protected boolean isRapidClick(long interval) {
        return TimeGuard.Companion.isWithinInterval(interval);
    }

    /**
     * 恢复显示
     */
    public void HiddenSplash(boolean mIsShow) {
        // false hides the spinner and overlay and shows the content, while true does the reverse.
        // splashImage is only set after splashView was found non-null, so checking splashImage
        // also covers splashView.
        if (!mIsShow) {
            if (splashImage != null) {
                splashImage.clearAnimation();
                splashImage.setVisibility(View.GONE);
                splashView.setVisibility(View.GONE);
            }
            if (splashContent != null) {
                splashContent.setVisibility(View.VISIBLE);
            }
        } else {
            if (splashImage != null) {
                splashImage.startAnimation(splashAnimation);
                splashImage.setVisibility(View.VISIBLE);
                splashView.setVisibility(View.VISIBLE);
            }
            if (splashContent != null) {
                splashContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The default message is "加载中".
     */
    public void showLoadingView() {
        showLoadingView("加载中");
    }

    public void showLoadingView(boolean cancelable) {
        // After onDestroy layoutInflater is null, so showLoadingView returns without creating a
        // dialog. Here loadingDialog is then null and there is nothing to configure.
        showLoadingView();
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Same as showLoadingView(boolean), but with a caller-supplied message.
     */
    public void showLoadingView(String msg, boolean cancelable) {
        showLoadingView(msg);
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Returns with no dialog before onCreate or after onDestroy, because the inflater is null
     * then.
     */
    public void showLoadingView(String msg) {
        if (loadingDialog != null) {
            dismissLoadingView();
        }
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.layout_dialog_progress_dress, null);
        TextView tvLoadingMsg = root.findViewById(R.id.tv_loading);
        if (tvLoadingMsg != null) {
            tvLoadingMsg.setText(msg);
        }
        // Only the pcw_context child, not the inflated root, becomes the dialog content.
        RelativeLayout mParentView = root.findViewById(R.id.pcw_context);
        // "#00000000" is fully transparent, so only the spinner and text show.
        mParentView.setBackgroundColor(Color.parseColor("#00000000"));
        mParentView.setVisibility(View.VISIBLE);
        ImageView ivLoadingIcon = root.findViewById(R.id.iv_loading);
        ivLoadingIcon.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        ivLoadingIcon.startAnimation(rotateAnimation);
        loadingDialog = new AlertDialog.Builder(currentActivity, R.style.AppCompat_Dialog_Alert).create();
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        if (window != null) {
            // Set after show(), because the AlertDialog installs its own content when it is first
            // shown. Setting it here replaces that content.
            window.setContentView(mParentView);
            // A dim of 0 leaves the screen behind the dialog undarkened.
            window.setDimAmount(0.0f);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Safe to call at any time. The field always ends null, even when the dialog was not showing.
     */
    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * showToast and showToastWithFlags both go to ViewHelper2.setTitleBar. showToast always passes
     * false as the last flag.
     */
    protected void showToast(String msg, boolean isSuccess) {
        ViewHelper2.setTitleBar(this, msg, isSuccess, false);
    }

    protected void showToastWithFlags(String msg, boolean isSuccess, boolean isShowMsg) {
        ViewHelper2.setTitleBar(this, msg, isSuccess, isShowMsg);
    }

    protected void dismissToast() {
        ViewHelper2.performRightClick(this);
    }

    /**
     * showIconMessage passes only an icon with empty text, while showTipMessage passes icon 0 with
     * text.
     */
    protected void showIconMessage(@DrawableRes int idRes) {
        ViewHelper2.setRightIcon(this, idRes, "");
    }

    protected void showMessage(String msg) {
        ViewHelper2.setTitle(this, msg,false);
    }

    protected void showTipMessage(String msg) {
        ViewHelper2.setRightIcon(this, 0, msg);
    }

    protected void setRetryListener(View.OnClickListener listener) {
        ViewHelper2.setRightClickListener(this, listener);
    }

    public void startContainerActivity(Class<? extends BaseFragment> clazz, @Nullable Bundle params) {
        // Passes the binary name, which Class.forName reads back (a nested class's has a '$').
        startContainerActivity(clazz.getName(), params);
    }

    /**
     * Uses currentActivity as the launch context, which is null after onDestroy.
     */
    public void startContainerActivity(String className, @Nullable Bundle params) {
        ContainerEmptyActivity.Companion.launchWithName(currentActivity, className, params);
    }
}
