/*
 * Stand-in for ImmersionBar (com.gyf.immersionbar.ImmersionBar; the served 3.x needs AndroidX):
 * sets the status bar of an activity's, fragment's host's or dialog fragment's window: transparent
 * (content drawn under it), dark or light icons, full screen, and resizing for the keyboard.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ImmersionBar {

    private final Activity mActivity;
    private final Dialog mDialog;
    private boolean mTransparentStatusBar;
    private boolean mStatusBarDarkFont;
    private boolean mNavigationBarEnable = true;
    private boolean mFullScreen;
    private boolean mKeyboardEnable;

    private ImmersionBar(Activity activity, Dialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        if (fragment instanceof DialogFragment) return with((DialogFragment) fragment);
        return new ImmersionBar(fragment.getActivity(), null);
    }

    public static ImmersionBar with(DialogFragment dialogFragment) {
        return new ImmersionBar(dialogFragment.getActivity(), dialogFragment.getDialog());
    }

    public ImmersionBar transparentStatusBar() {
        mTransparentStatusBar = true;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mStatusBarDarkFont = isDarkFont;
        return this;
    }

    public ImmersionBar navigationBarEnable(boolean navigationBarEnable) {
        mNavigationBarEnable = navigationBarEnable;
        return this;
    }

    public ImmersionBar fullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    /** Applies the settings to the window. */
    public void init() {
        Window window = mDialog != null ? mDialog.getWindow() : mActivity != null ? mActivity.getWindow() : null;
        if (window == null) return;
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mTransparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (mFullScreen && mNavigationBarEnable) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // Below API 23 this stub sets no dark icons at all, unlike ImmersionBar, which also
        // handles MIUI and Flyme through their own calls.
        if (mStatusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        // Only the soft input mode is set here. ImmersionBar's keyboardEnable also watches layout
        // changes and pads the content above the keyboard.
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
