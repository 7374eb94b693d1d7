/*
 * Static helpers that configure a shared title bar layout found by fixed ids (AppBarLayout,
 * StatusBar, LeftButton, RightButton, titleView and others), either inside an Activity or under a
 * given root View. Lookups go through findViewCompat or findView, which return null for a null
 * root, and every setter then returns quietly on a missing view. setTitleBar is the main entry: it
 * colours the app bar, sizes the status bar spacer, then places the title and back icon. The
 * button helpers all funnel into setLeftIcon(TextView, ...), which decides icon, text, padding and
 * visibility together.
 */
package com.norvinor.website.util.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;
import com.leto.game.fcm.R;

/**
 * 视图绑定
 */

@SuppressWarnings("WeakerAccess")
public class ViewHelper2 {

    /**
     * Sizes the spacer view to the system status bar height. It assumes the view already has
     * layout params, as views inflated inside a parent do.
     */
    public static void setStatusBarHeight(View statusBar) {
        if (statusBar != null) {
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(statusBar.getContext());
            statusBar.setLayoutParams(layoutParams);
        }
    }

    public static void setLeftIcon(Activity activity, @android.support.annotation.DrawableRes int iconResId) {
        setLeftIcon(activity, iconResId, "");
    }

    public static void setLeftIcon(View view, @DrawableRes int iconResId) {
        setLeftIcon(view, iconResId, "");
    }

    /**
     * Reuses setLeftIcon on the view found under R.id.RightButton.
     */
    public static void setRightIcon(Activity activity, @android.support.annotation.DrawableRes int iconResId, String text) {
        setLeftIcon(activity.findViewById(R.id.RightButton), iconResId, text);
    }

    public static void setRightIconSize(Activity activity, int size) {
        TextView textView = findViewCompat(activity, R.id.RightButton);
        setDrawableSize(textView, size);
    }

    /**
     * The left and right padding of the title bar's right button.
     */
    public static void setRightButtonPadding(Activity activity, int padding) {
        TextView textView = findViewCompat(activity, R.id.RightButton);
        if (textView != null) {
            // Only the horizontal padding changes; top and bottom are read back and kept.
            textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        }
    }

    public static void setRightIcon2(View content, @DrawableRes int iconResId) {
        setRightIcon2(content, iconResId, "");
    }

    public static void setRightIcon2(View content, @DrawableRes int iconResId, String text) {
        setLeftIcon(findView(content, R.id.RightButton), iconResId, text);
    }

    /**
     * Resizes only the left compound drawable to a size-by-size square. Drawables on the other
     * sides are dropped by the setCompoundDrawables call.
     */
    private static void setDrawableSize(TextView button, int size) {
        if (button == null)
            return;
        Drawable[] drawables = button.getCompoundDrawables();
        if (drawables.length == 0)
            return;
        Drawable leftDrawable = drawables[0];
        if (leftDrawable == null)
            return;
        leftDrawable.setBounds(0, 0, size, size);
        button.setCompoundDrawables(leftDrawable, null, null, null);
    }


    public static void setLeftIcon(Activity activity, @android.support.annotation.DrawableRes int iconResId, String text) {
        setLeftIcon(activity.findViewById(R.id.LeftButton), iconResId, text);
    }

    /**
     * Looks up R.id.LeftButton from the given view, so that view itself or one of its descendants
     * must carry the id.
     */
    public static void setLeftIcon(View view, @DrawableRes int iconResId, String text) {
        TextView textView = findView(view, R.id.LeftButton);
        setLeftIcon(textView, iconResId, text);
    }

    /**
     * An icon that fails to load, such as iconResId 0, lands in the catch and is treated as no
     * icon. A loaded icon is tinted white and bounded to title_bar_icon_size.
     */
    public static void setLeftIcon(TextView button, @android.support.annotation.DrawableRes int iconResId, String text) {
        if (button == null)
            return;
        button.setVisibility(View.VISIBLE);
        Drawable drawable;
        try {
            Drawable iconDrawable = ContextCompat.getDrawable(button.getContext(), iconResId);
            drawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(drawable, Color.WHITE);
            int size = button.getContext().getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_size);
            drawable.setBounds(0, 0, size, size);
        } catch (Exception e) {
            drawable = null;
        }
        if (drawable == null) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            button.setCompoundDrawables(drawable, null, null, null);
        }
        if (TextUtils.isEmpty(text)) {
            button.setText("");
        } else {

            button.setText(text);
        }
        // Spacing and visibility follow what is shown. Icon plus text gets the small-icon gap,
        // only one of them gets no gap, and neither hides the button with GONE.
        if (drawable != null && !TextUtils.isEmpty(text)) {
            button.setCompoundDrawablePadding(button.getResources().getDimensionPixelOffset(R.dimen.icon_size_small));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setCompoundDrawablePadding(0);
            if (drawable == null && TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setTitle(Activity activity, String title) {
        setTitle(activity, title, false);
    }

    /**
     * Passes resource id 0, which fails to load in setLeftIcon, so the left button shows the title
     * as text with no icon.
     */
    public static void setTitle(View activity, String title) {
        setLeftIcon(activity, 0, title);
    }

    public static void setTitle2(View activity, String title) {
        setTitle(activity, title, false);
    }

    public static void setTitle(Activity activity, String title, boolean isCenter) {
        setTitleBar(activity, title, isCenter, false);
    }

    public static void setTitle(View activity, String title, boolean isCenter) {
        setTitleBar(activity, title, isCenter, false);
    }

    /**
     * The app bar colour and status bar height are set even for a blank title. Only the title
     * text, back icon and back click are skipped then.
     */
    public static void setTitleBar(Activity activity, String title, boolean isCenterTitle, boolean isTransparent) {
        if (activity == null) {
            return;
        }
        AppBarLayout appBarLayout = findViewCompat(activity, R.id.AppBarLayout);
        setAppBarTransparent(appBarLayout, isTransparent);

        View statusBar = findViewCompat(activity, R.id.StatusBar);
        setStatusBarHeight(statusBar);

        if (StringUtils.isBlank(title)) {
            return;
        }
        // A centred title goes into titleView and the left button shows only the back icon.
        // Otherwise the title is written beside the back icon in the left button.
        if (isCenterTitle) {
            TextView textView = getTitleView(activity);
            if (textView != null) {
                textView.setText(title);
            }
            setLeftIcon(activity, R.drawable.ic_title_back);
        } else {
            setLeftIcon(activity, R.drawable.ic_title_back, title);
        }
        // Back navigation is bound only in this Activity variant; the View variant below leaves
        // the left button's click to the caller.
        setLeftClickListener(activity, v -> activity.onBackPressed());
    }

    public static void setTitleBar(View activity, String title, boolean isCenterTitle, boolean isTransparent) {
        if (activity == null) {
            return;
        }
        AppBarLayout appBarLayout = findView(activity, R.id.AppBarLayout);
        setAppBarTransparent(appBarLayout, isTransparent);

        View statusBar = findView(activity, R.id.StatusBar);
        setStatusBarHeight(statusBar);

        if (StringUtils.isBlank(title)) {
            return;
        }
        if (isCenterTitle) {
            TextView textView = getTitleView(activity);
            if (textView != null) {
                textView.setText(title);
            }
            setLeftIcon(activity, R.drawable.ic_title_back);
        } else {
            setLeftIcon(activity, R.drawable.ic_title_back, title);
        }
    }

    /**
     * 设置左侧按钮的文字大小
     *
     * @param textSize 文字大小(px)
     */
    public static void setTitleTextSize(View view, int textSize) {
        TextView textView = findView(view, R.id.LeftButton);
        setTextSizeSp(textView, textSize);

    }

    /**
     * 将标题栏背景设为皮肤颜色
     */
    public static void setAppBarDefaultColor(View view) {
        // Resets the background to the skin colour, undoing a transparent title bar.
        AppBarLayout appBarLayout = findView(view, R.id.AppBarLayout);
        setAppBarTransparent(appBarLayout, false);
    }

    /**
     * Transparent clears the background. Otherwise the current skin colour from AppPreferences is
     * applied, so calling again after a skin change refreshes it.
     */
    private static void setAppBarTransparent(AppBarLayout appBarLayout, boolean isTransparent) {
        if (appBarLayout != null) {
            if (isTransparent) {
                //透明
                appBarLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                appBarLayout.setBackgroundColor(AppPreferences.getSkinColorValue());
            }
        }
    }

    /**
     * These getters return null when the activity is null or lacks the id.
     */
    public static ImageView getHeaderImage(Activity activity) {
        return findViewCompat(activity, R.id.HeaderImage);
    }

    public static TextView getTitleView(Activity activity) {
        return findViewCompat(activity, R.id.titleView);
    }

    public static TextView getRightView(Activity activity) {
        return findViewCompat(activity, R.id.RightButton);
    }

    public static TextView getLeftView(Activity activity) {
        return findViewCompat(activity, R.id.LeftButton);
    }

    public static EditText getEditText(Activity activity) {
        return findViewCompat(activity, R.id.editText);
    }

    public static TextView getTitleView(View activity) {
        return findView(activity, R.id.titleView);
    }


    public static void setLeftClickListener(Activity activity, View.OnClickListener onClickListener) {
        TextView textView = findViewCompat(activity, R.id.LeftButton);
        bindClick(textView, onClickListener);
    }

    public static void setRightClickListener(Activity activity, View.OnClickListener onClickListener) {
        TextView textView = findViewCompat(activity, R.id.RightButton);
        bindClick(textView, onClickListener);
    }

    public static void setLeftClickListener(View activity, View.OnClickListener onClickListener) {
        TextView textView = findView(activity, R.id.LeftButton);
        bindClick(textView, onClickListener);
    }

    public static void setRightClickListener(View activity, View.OnClickListener onClickListener) {
        TextView textView = findView(activity, R.id.RightButton);
        bindClick(textView, onClickListener);
    }

    /**
     * The value is applied as pixels via COMPLEX_UNIT_PX; a null view is ignored.
     */
    private static void setTextSizeSp(TextView textview, int size) {
        if (textview == null)
            return;
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static void bindClick(TextView textView, View.OnClickListener onClickListener) {
        // A null listener is ignored rather than clearing an existing one.
        if (textView != null && onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Fires the right button's listener as if it were tapped; nothing happens if the activity has
     * no such button.
     */
    public static void performRightClick(Activity activity) {
        TextView textView = findViewCompat(activity, R.id.RightButton);
        performClick(textView);
    }

    private static void performClick(TextView textView) {
        if (textView == null)
            return;
        textView.performClick();
    }

    /**
     * The return type is inferred from the caller's variable, so a view of another type under this
     * id fails with ClassCastException at the caller's assignment.
     */
    private static <T extends View> T findViewCompat(Activity activity, @IdRes int id) {
        if (activity == null) {
            return null;
        }
        return activity.findViewById(id);
    }

    /**
     * Same as findViewCompat, but searches the given view and its descendants; a null root yields
     * null.
     */
    private static <T extends View> T findView(View activity, @IdRes int id) {
        if (activity == null) {
            return null;
        }
        return activity.findViewById(id);
    }
}
