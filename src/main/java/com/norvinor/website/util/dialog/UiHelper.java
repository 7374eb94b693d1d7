/*
 * Static helpers for the app's UI: toasts, soft keyboard detection and toggling, screen size, a
 * custom dialog built from a layout, and a few system checks (accessibility service, top activity,
 * login state, install permission). The bordered toasts share the static toast field, so each new
 * one cancels the one before it. Keyboard detection keeps a baseline in the static keyboardHeight
 * field, taken whenever the keyboard is judged hidden. Every dialog path follows the same order:
 * create the AlertDialog, show it, wire up the buttons and checkbox, and only then replace the
 * window content with the inflated view. Each button, the checkbox row and the divider appear only
 * when their text is non-empty.
 */
package com.norvinor.website.util.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.website.AppApplication;
import com.norvinor.website.service.MyAccessibilityService;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.leto.game.fcm.R;

import java.io.File;
import java.util.List;

public class UiHelper {
    /**
     * Last toast built by showBorderToast, kept so dismissToast can cancel it. showStyledToast
     * uses its own local Toast and never touches this field.
     */
    private static Toast toast;
    /**
     * Time in milliseconds of the last click accepted by isRepeatedClick. It is shared by all
     * callers, so an accepted click anywhere blocks clicks everywhere for one second.
     */
    private static long lastClickTime;
    /**
     * Pixel gap between the window bottom and the visible frame bottom, recorded while the
     * keyboard was judged hidden. getKeyboardHeight subtracts it from later gaps.
     */
    private static int keyboardHeight;

    /**
     * Resolves the resource and goes through showToast, so this also cancels any earlier bordered
     * toast.
     */
    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showStyledToast(Context context, String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) return;
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
        textView.setTextColor(Color.WHITE);
        BorderDrawer.ShadowDrawableBuilder builder = new BorderDrawer.ShadowDrawableBuilder();
        int width = DensityUtils.getScreenWidth();
        // Caps the text width at the screen width minus six padding units so long text wraps
        // inside the background. Example: width 1080 and padding 10 give a max width of 1020.
        textView.setMaxWidth(width - padding * 6);
        // The background comes from the builder: the skin color as fill, a white stroke, and
        // corners rounded by one padding unit.
        builder.setFillColor(AppPreferences.getSkinColorValue(), true);
        builder.setStrokeColor(ContextCompat.getColor(context, R.color.colorWhite));
        builder.setCornerRadius(padding);
        builder.setPadding(padding * 6);
        builder.apply(textView);
        textView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        // With CENTER gravity, the y offset of ten padding units moves the toast below the screen
        // centre.
        toast.setGravity(Gravity.CENTER, 0, padding * 10);
        toast.setView(textView);
        toast.show();
    }

    public static void dismissToast() {
        // Clearing the field after cancel means the next showBorderToast always builds a new
        // Toast.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboardIfShown(Activity activity) {
        // The check runs before the toggle because toggling while the keyboard is hidden would
        // open it. Any exception is printed and swallowed.
        try {
            if (isKeyboardShown(activity)) {
                toggleKeyboard(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getKeyboardHeight(@NonNull Window window) {
        // With no decor view, the keyboard counts as hidden.
        View decorView = window.getDecorView();
        if (decorView == null) {
            return 0;
        }
        Rect rect = new Rect();
        // The visible frame excludes what the system bars and the input method cover, so the gap
        // below it grows when the keyboard opens.
        decorView.getWindowVisibleDisplayFrame(rect);
        //窗口底部与可见区域底部之间的距离
        int visibleBottom = Math.abs(decorView.getBottom() - rect.bottom);

        //不超过导航栏与状态栏高度之和时视为键盘未弹出，记下该值作为基准
        if (visibleBottom <= getNavigationBarHeight() + getStatusBarHeight()) {
            // Example: status bar 63 and navigation bar 126 give a limit of 189. A gap of 126
            // becomes the baseline and 0 is returned; a later gap of 900 returns 900 - 126 = 774.
            keyboardHeight = visibleBottom;
            return 0;
        }
        // If no hidden-state measurement has happened yet, the baseline is 0 and the whole gap
        // counts as keyboard.
        return visibleBottom - keyboardHeight;
    }

    /**
     * 软键盘显示
     */
    public static boolean isKeyboardShown(@NonNull Activity activity) {
        // Each call also refreshes the shared baseline whenever the keyboard is judged hidden.
        int keyboardHeight = getKeyboardHeight(activity.getWindow());
        return keyboardHeight > 0;
    }

    public static void showSoftInput(Context context, View view) {
        try {
            // Asks the input method manager to show the keyboard for the view, with no flags. Any
            // exception is swallowed.
            InputMethodManager ipt = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ipt != null) {
                ipt.showSoftInput(view, 0);
            }
        } catch (Exception ex) {
        }
    }

    public static void hideSoftInput(Context context, View view) {
        try {
            // Uses the view's window token. A null view makes this throw, and the catch swallows
            // it.
            InputMethodManager ipt = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ipt != null) {
                ipt.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    public static void toggleSoftInput(InputMethodManager imm) {
        if (imm == null) {
            return;
        }
        // Flips the keyboard between shown and hidden with no flags. The caller must already know
        // the current state.
        imm.toggleSoftInput(0, 0);
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight() {
        Resources resources = AppApplication.getmApplicationContext().getResources();
        //获取statusBar_height资源的ID
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    private static int getNavigationBarHeight() {
        Resources resources = AppApplication.getmApplicationContext().getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // An identifier of 0 means the device has no such dimension, and the height is taken as 0.
        if (identifier != 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * 切换键盘的显示与关闭
     */
    public static void toggleKeyboard(Context context) {
        //显示或者隐藏输入法
        toggleSoftInput((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public static void showToast(Context context, String str) {
        // A short bordered toast, replacing any bordered toast still on screen.
        showBorderToast(context, str, Toast.LENGTH_SHORT);
    }

    public static void showBorderToast(Context context, String content, int duration) {
        // After this call the field is always null, so a fresh Toast is built every time.
        dismissToast();
        if (toast == null)
            toast = new Toast(context);
        BorderTextView _T = new BorderTextView(context, 50, 50);
        _T.setSelected(true);
        _T.setStateColors(Color.WHITE, AppPreferences.getSkinColorValue());
        _T.setText(content);
        // Padding and the bottom offset below are raw pixels, not scaled by density.
        _T.setPadding(30, 10, 30, 10);
        // Anchored to the bottom of the screen, 170 pixels above it.
        toast.setGravity(Gravity.BOTTOM, 0, 170);
        toast.setView(_T);
        toast.setDuration(duration);
        toast.show();
    }

    public static int getScreenHeight(Context context) {
        //获取屏幕高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height come from the default display's metrics, read fresh on each call.
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void showToastResDuration(Context context, int resId, int duration) {
        // Same as showToastRes, but with a duration chosen by the caller.
        showBorderToast(context, context.getString(resId), duration);
    }

    public static void showWarningDialog(Context context, String content) {
        // Fixed Chinese title and button text. The action text is empty, so only one button shows,
        // and it just closes the dialog.
        showDialog(context, "温馨提示", content, "知道了");
    }

    public static boolean isRepeatedClick() {
        long time = System.currentTimeMillis();
        // Only accepted clicks update the timestamp, so rapid tapping cannot stretch the window.
        // Example: last accepted at 5000; a call at 5800 returns true and keeps 5000; a call at
        // 6001 returns false and stores 6001.
        if (time - lastClickTime <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 检查当前服务是否打开
     */
    public static boolean isAccessibilityEnabled(Context ctx) {
        //对应的服务
        String service = ctx.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        // Defaults to 0, so a missing setting counts as disabled.
        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    ctx.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        // The enabled-services setting is a colon-separated list of package/class component names.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    ctx.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    // Compares against this package plus the service's canonical class name,
                    // ignoring case. A match also stores the state in preferences. Nothing here
                    // ever sets it back to false.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        AppPreferences.setShengxinStateInstalled(true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断activity是否在最前面的activity
     */
    public static boolean isActivityOnTop(Activity activity) {
        // Compares this activity's class name with the top activity of the most recent task.
        return isClassOnTop(activity, activity.getClass().getName());
    }

    /**
     * @param className 被检测的类名
     * @return 该类是否在栈顶
     */
    private static boolean isClassOnTop(Context cxt, String className) {
        if (cxt == null || StringUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            // An exact, case-sensitive match on the fully qualified class name.
            return className.equals(componentName.getClassName());
        } else {
            return false;
        }
    }

    /**
     * 创建图片缓存目录
     */
    public static String getImageCacheDir() {
        // The images directory sits under the storage path from DeviceUtils2. It is created along
        // with any missing parents before its absolute path is returned.
        String sbProductDir = DeviceUtils2.getStoragePath(AppApplication.getmApplicationContext()) +
                "/Android/data/com.norvinor.market/images/";

        File f = new File(sbProductDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public static void showDialog(Context context, String title, String content, String cancelStr) {
        // The action text is empty, so the confirm button and divider are hidden. Only the cancel
        // button shows, with the given text, and it just dismisses.
        showCheckboxDialog(context, title, content, "", null, cancelStr, null, null);
    }

    public static void showDialog(Context context, String title, String content, String actionStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener) {
        // Both buttons, dismissible by touching outside or by back, and no checkbox row.
        showFullDialog(context, title, content, actionStr, okListener, cancelStr, cancelListener, true, true, null, null);
    }

    private static void showCheckboxDialog(Context context, String title, String content, String actionStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener, String checkboxStr) {
        // The checkbox listener is null, so even when the row shows, its state is never reported.
        showFullDialog(context, title, content, actionStr, okListener, cancelStr, cancelListener, true, true, checkboxStr, null);
    }



    public static void showDialogWithFlags(Context context, String title, String content, String actionStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener, boolean cancelableOutside, boolean cancelableBack) {
        // Like the two-button showDialog, but the caller decides whether outside touches and the
        // back key close the dialog.
        showFullDialog(context, title, content, actionStr, okListener, cancelStr, cancelListener, cancelableOutside, cancelableBack, null, null);

    }

    public static void showFullDialog(Context context, String title, String content, String actionStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener, boolean cancelableOutside, boolean cancelableBack, String checkboxStr, DialogInterface.OnClickListener checkboxListener) {
        // 获取视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);

        // 创建对话框,显示自定义视图
        final AlertDialog[] alertDialog = {new AlertDialog.Builder(context).create()};

        // The dialog is created first but not shown when the Activity is finishing, so no window
        // is attached to an Activity on its way out.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // show() runs before the window content is set at the end, because AlertDialog installs
        // its own content when first shown. Setting the custom view earlier would be overwritten.
        alertDialog[0].show();
        alertDialog[0].setCanceledOnTouchOutside(cancelableOutside);
        alertDialog[0].setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back dismisses and returns false when cancelableBack is set. Otherwise it
                // returns true, consuming the key so the dialog stays. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelableBack) {
                    arg0.dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_BACK && !cancelableBack) {
                    return true;
                }
                return false;
            }
        });


        TextView tv_dialog_title = dialogView
                .findViewById(R.id.tv_dialog_title);
        TextView checkBoxText = dialogView.findViewById(R.id.tv_check);
        tv_dialog_title.setText(title);
        tv_dialog_title.setTextColor(AppPreferences.getSkinColorValue());
        TextView tv_dialog_content = dialogView
                .findViewById(R.id.tv_dialog_content);
        // The scrolling movement method lets long content scroll inside the text view.
        tv_dialog_content.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        tv_dialog_content.setText(content);

        View splitView = dialogView.findViewById(R.id.split_horizontal);

        // 确认按钮
        Button btn_ok_dialog = dialogView
                .findViewById(R.id.btn_ok_dialog);
        // 取消按钮
        Button btn_cancel_dialog = dialogView
                .findViewById(R.id.btn_cancel_dialog);

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_check_box);
        SmoothCheckBox checkBox = dialogView.findViewById(R.id.check_box);

        // The checkbox row shows only when it has text. Taps on its label are forwarded to the
        // checkbox.
        if (!StringUtils.isEmpty(checkboxStr)) {
            relativeLayout.setVisibility(View.VISIBLE);
            checkBoxText.setText(checkboxStr);
            checkBoxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(actionStr)) {
            btn_ok_dialog.setVisibility(View.VISIBLE);
            btn_ok_dialog.setText(actionStr);
            if (okListener != null) {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox listener runs first, and only when the box is checked. It
                        // always receives BUTTON_NEGATIVE, whichever button was pressed.
                        if (checkboxListener != null && checkBox.isChecked())
                            checkboxListener.onClick(alertDialog[0], AlertDialog.BUTTON_NEGATIVE);
                        okListener.onClick(alertDialog[0], AlertDialog.BUTTON_POSITIVE);
                        // The caller's listener may already have closed the dialog, hence the
                        // isShowing guard. The reference is cleared only on this path.
                        if (alertDialog[0].isShowing()) {
                            alertDialog[0].dismiss();
                            alertDialog[0] = null;
                        }
                    }
                });
            } else {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog[0].isShowing()) {
                            alertDialog[0].dismiss();
                            alertDialog[0] = null;
                        }
                    }
                });
            }

        } else {
            // Without action text, both the confirm button and the divider are hidden.
            splitView.setVisibility(View.GONE);
            btn_ok_dialog.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(cancelStr)) {
            btn_cancel_dialog.setVisibility(View.VISIBLE);
            btn_cancel_dialog.setText(cancelStr);
            if (cancelListener != null) {
                btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkboxListener != null && checkBox.isChecked())
                            checkboxListener.onClick(alertDialog[0], AlertDialog.BUTTON_NEGATIVE);
                        cancelListener.onClick(alertDialog[0], AlertDialog.BUTTON_NEGATIVE);
                        if (alertDialog[0].isShowing()) {
                            alertDialog[0].dismiss();
                            alertDialog[0] = null;
                        }
                    }
                });
            } else {
                btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog[0].isShowing()) {
                            alertDialog[0].dismiss();
                            alertDialog[0] = null;
                        }
                    }
                });
            }

        } else {
            splitView.setVisibility(View.GONE);
            btn_cancel_dialog.setVisibility(View.GONE);
        }
        Window window = alertDialog[0].getWindow();
        // The inflated view replaces the content AlertDialog installed during show().
        window.setContentView(dialogView);
    }

    /**
     * Works like showFullDialog, but needs an Activity and returns the shown dialog, or null when
     * the Activity is finishing. It is always dismissible by outside touch and by back, and it
     * never hides the divider.
     */
    public static AlertDialog createDialog(Activity context, String title, String content, String okStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener, String checkboxStr, DialogInterface.OnClickListener checkboxListener) {
        // 获取视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);

        // 创建对话框,显示自定义视图
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        if (context.isFinishing()) {
            return null;
        }
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back always dismisses, and returning false still lets the key pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();

                }
                return false;
            }
        });


        TextView tv_dialog_title = dialogView
                .findViewById(R.id.tv_dialog_title);
        TextView checkBoxText = dialogView.findViewById(R.id.tv_check);
        tv_dialog_title.setText(title);
        tv_dialog_title.setTextColor(AppPreferences.getSkinColorValue());
        TextView tv_dialog_content = dialogView
                .findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        tv_dialog_content.setText(content);
        // 确认按钮
        Button btn_ok_dialog = dialogView
                .findViewById(R.id.btn_ok_dialog);
        // 取消按钮
        Button btn_cancel_dialog = dialogView
                .findViewById(R.id.btn_cancel_dialog);

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_check_box);
        SmoothCheckBox checkBox = dialogView.findViewById(R.id.check_box);
        if (!StringUtils.isEmpty(checkboxStr)) {
            relativeLayout.setVisibility(View.VISIBLE);
            checkBoxText.setText(checkboxStr);
            checkBoxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(okStr)) {
            btn_ok_dialog.setVisibility(View.VISIBLE);
            btn_ok_dialog.setText(okStr);
            if (okListener != null) {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkboxListener != null && checkBox.isChecked())
                            checkboxListener.onClick(alertDialog, AlertDialog.BUTTON_NEGATIVE);
                        okListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
                        // Guards against the caller's listener having already dismissed the
                        // dialog.
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                });
            } else {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                });
            }

        } else {
            btn_ok_dialog.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(cancelStr)) {
            btn_cancel_dialog.setVisibility(View.VISIBLE);
            btn_cancel_dialog.setText(cancelStr);
            if (cancelListener != null) {
                btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkboxListener != null && checkBox.isChecked())
                            checkboxListener.onClick(alertDialog, AlertDialog.BUTTON_NEGATIVE);
                        cancelListener.onClick(alertDialog, AlertDialog.BUTTON_NEGATIVE);
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                });
            } else {
                btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                });
            }

        } else {
            btn_cancel_dialog.setVisibility(View.GONE);
        }
        Window window = alertDialog.getWindow();
        window.setContentView(dialogView);
        return alertDialog;
    }

    public static void showImageDialog(Context context, String title, @Nullable String imageUrl, String content, String okStr, DialogInterface.OnClickListener okListener, boolean cancelableOutside, boolean cancelableBack, String checkboxStr, DialogInterface.OnClickListener checkboxListener) {
        // 获取视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the image layout. Unlike the other builders, it shows without a finishing
        // check.
        View dialogView = inflater.inflate(R.layout.dialog_image, null);

        // 创建对话框,显示自定义视图
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(cancelableOutside);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelableBack) {
                    arg0.dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_BACK && !cancelableBack) {
                    return true;
                }
                return false;
            }
        });


        TextView tv_dialog_title = dialogView
                .findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(title);

        TextView contentView = dialogView
                .findViewById(R.id.tv_dialog_content);
        // HTML ignores raw newlines, so each one becomes a break tag before parsing.
        contentView.setText(Html.fromHtml(content.replace("\n", "<br></br>")));
        // 确认按钮
        TextView btn_ok_dialog = dialogView
                .findViewById(R.id.btn_ok_dialog);
        // 关闭按钮
        ImageView btn_cancel_dialog = dialogView
                .findViewById(R.id.iv_close);

        ImageView cover = dialogView
                .findViewById(R.id.iv_cover);
        LinearLayout checkLayout = dialogView.findViewById(R.id.rl_check_box);
        SmoothCheckBox checkBox = dialogView.findViewById(R.id.check_box);
        TextView checkBoxText = dialogView.findViewById(R.id.tv_check);
        if (TextUtils.isEmpty(imageUrl)) {
            // INVISIBLE rather than GONE, so the cover keeps its space in the layout.
            cover.setVisibility(View.INVISIBLE);
        } else {
            // The image loads from the URL, with the default image resource as the placeholder.
            ImageLoader.loadImageWithPlaceholder(context, imageUrl, cover, R.drawable.ic_default_image);
            cover.setVisibility(View.VISIBLE);
        }


        if (!StringUtils.isEmpty(okStr)) {
            btn_ok_dialog.setVisibility(View.VISIBLE);
            btn_ok_dialog.setText(okStr);
            if (okListener != null) {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkboxListener != null && checkBox.isChecked())
                            checkboxListener.onClick(alertDialog, AlertDialog.BUTTON_NEGATIVE);
                        okListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            } else {
                btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }

        } else {
            btn_ok_dialog.setVisibility(View.GONE);
        }

        // The close icon is always wired. It reports a checked checkbox and then dismisses; there
        // is no cancel listener.
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxListener != null && checkBox.isChecked())
                    checkboxListener.onClick(alertDialog, AlertDialog.BUTTON_NEGATIVE);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();

                }
            }
        });

        if (!StringUtils.isEmpty(checkboxStr)) {
            checkLayout.setVisibility(View.VISIBLE);
            checkBoxText.setText(checkboxStr);
            checkBoxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        } else {
            checkLayout.setVisibility(View.GONE);
        }
        Window window = alertDialog.getWindow();
        // A ColorDrawable with no color is transparent, so the layout's own background shows
        // instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(dialogView);
    }

    public static void showConfirmDialog(Context context, String content, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Fixed Chinese title and button texts. The checkbox text is null, so the row stays
        // hidden.
        showCheckboxDialog(context, "提示", content, "确认", okListener, "取消", cancelListener, null);
    }

    public static boolean checkLoginAndNavigate(Context context, boolean navigate) {
        // Returns true when no token is stored. It opens LoginActivity only when navigate is set
        // and the context is non-null. Example: navigate false with no token returns true and
        // opens nothing.
        boolean isEmpty = isTokenEmpty();
        if (navigate && isEmpty && context != null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return true;
        } else {
            return isEmpty;
        }
    }

    public static boolean isTokenEmpty() {
        // Login state is judged solely by whether the stored device identifier is empty.
        return TextUtils.isEmpty(AppPreferences.getDeviceIdentifier());
    }


    public static void showGiftClaimedDialog(Context context, String code) {
        EditText codeView = new EditText(context);
        codeView.setText(code);
        // The action button has no listener and just closes. The cancel button copies the code
        // through DeviceUtils3, shows a toast, and cancels the dialog, so the later isShowing
        // guard skips the dismiss.
        showDialog(context, "礼包领取成功", "恭喜您礼包领取成功，您可以直接复制兑换码或者在我的礼包中查看\n兑换码:" + codeView.getText().toString(), "关闭", null, "复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceUtils3.copyToClipboard(context, codeView.getText().toString());
                UiHelper.showToast(context, "复制兑换码成功:" + codeView.getText().toString());
                dialog.cancel();
            }
        });
    }


    public static boolean canInstallPackages(Context mActivity) {
        if (mActivity == null) return false;
        // From API 26, the app's install-request permission decides the result. Earlier versions
        // return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mActivity.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    public static void openUnknownSourcesSettings(Activity ac) {
        final Uri packageURI = Uri.parse("package:" + ac.getPackageName());
        // Opens this app's unknown-sources settings page. The result comes back to the Activity
        // with request code 100. The action exists only from API 26.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ac.startActivityForResult(intent, 100);
    }

    /**
     * 复制到剪切板*/
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard == null) return;
        ClipData myClip;
        myClip = ClipData.newPlainText(null, content);
        myClipboard.setPrimaryClip(myClip);
        // The confirmation goes through showToast, replacing any bordered toast on screen.
        UiHelper.showToast(context, "已复制到剪切板");
    }

    public static void setWindowWidthRatio(Window window, @FloatRange(from = 0.0, to = 1.0) float ratio) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it finds no text field. Clearing it lets
        // editable views in the custom content bring up the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Only the width changes. Example: a 1080-pixel screen with ratio 0.8 gives 864 pixels.
        wlp.width = (int) (UiHelper.getScreenWidth(window.getContext()) * ratio);
        window.setAttributes(wlp);
    }


}
