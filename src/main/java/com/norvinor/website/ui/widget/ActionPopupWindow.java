/*
 * Shows a list menu in a PopupWindow positioned around an anchor view or the screen. Builder
 * gathers every setting into a PopupConfig, and build() calls the private constructor, which at
 * once inflates the layout, styles the card, title, footer and list from that config, and dims the
 * activity window. show() then measures the content and turns the horizontal and vertical
 * GravityType values into screen coordinates for showAtLocation. ItemAdapter draws the rows, marks
 * the selected one and passes clicks, together with this window, to the configured listeners. On
 * dismiss the dim is cleared before the user's dismiss listener runs.
 */
package com.norvinor.website.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.core.graphics.ShadowDrawable;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.ui.widget.smooth.SmoothCompoundButton;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.ui.ViewHelper;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionPopupWindow extends PopupWindow {
    private Context context;
    private View anchorView;
    /**
     * Shared with the Builder that created this window; setupViews reads it once, and
     * computeLocation reads the alignment again on each show().
     */
    private PopupConfig config;
    /**
     * The caller's listener; the listener registered with the platform wraps it, so the dim is
     * always cleared before it runs.
     */
    private OnDismissListener dismissListener;

    //region 声明方法
    private void setBackgroundDim(float dimAmount) {
        try {
            // The activity is looked up from the anchor view; if none is found or it has no
            // window, nothing changes.
            Activity activity = ViewHelper.ViewHelperTarget.getActivity(anchorView);
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Exactly 1 means "no dim", the value passed on dismiss, and removes the dim
                    // flag instead of setting it.
                    if (dimAmount == 1) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 关闭背景变暗
                    } else {
                        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 开启背景变暗
                    }
                    lp.dimAmount = dimAmount; // 0.0f - 1.0f 完全变黑
                    // The same value also becomes the window alpha, so 0.6 gives both a 0.6 dim
                    // and a 0.6 alpha; 1 restores both.
                    lp.alpha = dimAmount;
                    window.setAttributes(lp);
                }
            }
        } catch (Exception e) {
            // Any failure while changing window attributes is printed and ignored, and the popup
            // still shows.
            e.printStackTrace();
        }
    }

    /**
     * Runs from the constructor, so the whole config must be filled in before build().
     */
    private void initialize() {
        // Inflated without a parent, so the root's layout params are not used; the window size
        // comes from the setWidth and setHeight calls below.
        View view = LayoutInflater.from(context).inflate(R.layout.window_action_popup, null);
        setupViews(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is set so that outside touches can dismiss the popup; being
        // transparent, it leaves the CardView to draw the visible shape.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Converts the dim strength into the value setBackgroundDim expects: a config amount of
        // 0.4 passes 0.6, and the default of 0 passes 1, which turns dimming off.
        setBackgroundDim(1 - config.dimAmount);

        // Only fills the field when the builder had a listener, so a later setOnDismissListener
        // call on the window replaces it.
        if (config.dismissListener != null) {
            dismissListener = config.dismissListener;
        }
        // Registered through super because this class overrides setOnDismissListener to store the
        // caller's listener only; this wrapper stays in place for the popup's lifetime.
        super.setOnDismissListener(() -> {
            setBackgroundDim(1);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    @SuppressLint("RtlHardcoded")
    private void setupViews(View view) {
        CardView cardView = view.findViewById(R.id.cardView);
        LinearLayout layoutContainer = view.findViewById(R.id.layoutContainer);
        TextView titleView = view.findViewById(R.id.titleView);
        TextView titleBarView = view.findViewById(R.id.titleBarView);
        View titleDividerView = view.findViewById(R.id.titleDividerView);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        View footerDividerView = view.findViewById(R.id.footerDividerView);
        TextView footerView = view.findViewById(R.id.footerView);

        // Starts from the full screen width and, for anchor-side alignments, narrows it to the
        // space on that side of the anchor.
        int width = ScreenUtil.getScreenWidth(context);
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        int anchorLeft = anchorLocation[0];
        int anchorRight = anchorLocation[0] + anchorView.getWidth();
        // With a 1080 px screen and an anchor spanning x 200–400: START_ALIGN_ANCHOR gives 200,
        // END_ALIGN_ANCHOR gives 680, END_ALIGN_END_ANCHOR gives 400, and any other alignment,
        // including none, keeps 1080.
        if (config.horizontalAlign == GravityType.START_ALIGN_ANCHOR) {
            width = anchorLeft;
        } else if (config.horizontalAlign == GravityType.END_ALIGN_ANCHOR) {
            width = width - anchorRight;
        } else if (config.horizontalAlign == GravityType.END_ALIGN_END_ANCHOR) {
            width = anchorRight;
        }


        // Horizontal margins are taken off both sides: 680 with a 20 px margin leaves 640.
        int finalWidth = width - config.marginHorizontal * 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        // A fixed width is used only if it fits in the available space; MATCH_PARENT (the builder
        // default) or a width that is too large becomes finalWidth. WRAP_CONTENT is negative, so
        // it always passes the size check.
        if (config.width != ViewGroup.LayoutParams.MATCH_PARENT && config.width <= finalWidth) {
            if (config.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = config.width;
            } else {
                lp.width = config.width;
            }
        } else {
            lp.width = finalWidth;
        }
        // The same margins are laid out around the card inside the root FrameLayout, so they match
        // the amount subtracted above.
        lp.leftMargin = lp.rightMargin = config.marginHorizontal;
        lp.bottomMargin = lp.topMargin = config.marginVertical;
        cardView.setLayoutParams(lp);
        cardView.setCardBackgroundColor(config.backgroundColor);
        cardView.setRadius(config.radius);
        // An empty or null footer hides both the footer and its divider.
        if (TextUtils.isEmpty(config.footer)) {
            footerView.setVisibility(View.GONE);
            footerDividerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerDividerView.setVisibility(View.VISIBLE);
            footerView.setText(config.footer);
            footerView.setTextColor(config.footerTextColor);
            footerDividerView.setBackgroundColor(config.dividerColor);
            LinearLayout.LayoutParams footerDividerParams = (LinearLayout.LayoutParams) footerDividerView.getLayoutParams();
            footerDividerParams.leftMargin = config.dividerMargin;
            footerDividerParams.rightMargin = config.dividerMargin;
            footerDividerView.setLayoutParams(footerDividerParams);
            // The footer only closes the popup; no item listener is called.
            footerView.setOnClickListener(v -> {
                dismiss();
            });
        }
        // An empty or null title hides the title and its divider.
        if (TextUtils.isEmpty(config.title)) {
            titleView.setVisibility(View.GONE);
            titleDividerView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleDividerView.setVisibility(View.VISIBLE);
            titleView.setBackgroundColor(config.titleBackgroundColor);
            titleView.setTextColor(config.titleColor);
            // titleSize is already in pixels (the builder reads it with getDimensionPixelSize), so
            // it is applied as PX and is not scaled again.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.titleSize);
            titleView.setText(config.title);
            titleView.setTextColor(config.titleColor);
            // Gives the title a shape background in the title color, using the card's corner
            // radius.
            ShadowDrawable.Builder builder = new ShadowDrawable.Builder(context);
            builder.setShapeColor(config.titleBackgroundColor);
            builder.setShapeRadius(config.radius);
            builder.into(titleView);
            titleBarView.setBackgroundColor(config.titleBackgroundColor);
            titleDividerView.setBackgroundColor(config.dividerColor);
            LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) titleDividerView.getLayoutParams();
            dividerParams.leftMargin = config.dividerMargin;
            dividerParams.rightMargin = config.dividerMargin;
            titleDividerView.setLayoutParams(dividerParams);
        }
        // The list height is limited through the layout manager, with config.maxHeight.
        MaxHeightLinearLayoutManager linearLayout = new MaxHeightLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayout.setMaxHeight(config.maxHeight);
        recyclerView.setLayoutManager(linearLayout);
        // The adapter gets this window so listeners can dismiss it; the item and icon lists are
        // passed by reference, not copied.
        ItemAdapter itemAdapter = new ItemAdapter(this,
                config.items, config.icons,
                config.itemGravity,
                config.itemTextColor,
                config.selectedTextColor,
                config.itemTextSize,
                config.dividerColor,
                config.dividerMargin,
                config.checkable
        );
        // Set before setAdapter so onCreateViewHolder already sees the height for the first rows.
        itemAdapter.itemHeight = config.itemHeight;
        int selectedPosition = config.selectedPosition;
        itemAdapter.setSelectedPosition(selectedPosition);
        recyclerView.setAdapter(itemAdapter);
        // An out-of-range selection, such as the default -1, colors nothing and does not scroll; a
        // valid one is scrolled to the top of the list.
        if (selectedPosition >= 0 && selectedPosition < itemAdapter.getItemCount()) {
            linearLayout.scrollToPositionWithOffset(selectedPosition, 0);
        }
        itemAdapter.setItemSelectListener(config.itemSelectListener);
        itemAdapter.setItemClickListener(config.itemClickListener);

        // A positive footer top margin turns the card into a transparent container, so the list
        // and the footer each become a separate white rounded block with a gap between them.
        if (footerView.getVisibility() == View.VISIBLE && config.footerTopMargin > 0) {
            //底部浮动容器
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setCardElevation(0);
            footerDividerView.setVisibility(View.GONE);
            LinearLayout.LayoutParams footerDividerParams2 = (LinearLayout.LayoutParams) footerView.getLayoutParams();
            footerDividerParams2.topMargin = config.footerTopMargin;
            Drawable drawable = DrawableUtil.createRoundedDrawable(context, R.drawable.bg_popup_card, Color.WHITE, config.radius);
            // If either rounded drawable cannot be made, setup stops here; the card is already
            // transparent at that point.
            if (drawable == null) {
                return;
            }

            layoutContainer.setBackground(drawable);
            Drawable drawableFooter = DrawableUtil.createRoundedDrawable(context, R.drawable.bg_popup_card, Color.WHITE, config.radius);
            if (drawableFooter == null) {
                return;
            }
            footerView.setBackground(drawableFooter);
        } else {
            // Normal layout: a single card with elevation, a border in borderColor and equal
            // content padding on all four sides.
            cardView.setCardElevation(context.getResources().getDimensionPixelOffset(R.dimen.icon_size_small));
            BorderDrawer.apply(cardView, config.backgroundColor, config.radius, config.borderColor, config.padding, 0, 0);
            cardView.setContentPadding(config.padding, config.padding, config.padding, config.padding);

        }
    }

    /**
     * Returns the top-left screen position {x, y} for showAtLocation, from the anchor's screen
     * position, the screen size and the measured popup size.
     */
    private int[] computeLocation() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        final int anchorViewW = anchorView.getWidth();
        final int anchorViewH = anchorView.getHeight();

        int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        // Screen height is the height ScreenUtil reports plus the status bar, and the
        // TOP_ALIGN_WINDOW case below places the popup just under the status bar.
        int screenHeight = ScreenUtil.getScreenHeight(context) + statusBarHeight;
        int screenWidth = ScreenUtil.getScreenWidth(context);

        View view = getContentView();
        // The content is measured with no size limit to get its natural width and height, since
        // the window has not been laid out yet.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = view.getMeasuredHeight();
        int contentWidth = view.getMeasuredWidth();
        int[] result = new int[2];

        // The window alignments do not look at the anchor at all: for example, 2000 px of height
        // and 600 px of content give a bottom y of 1400 and a centered y of 700.
        if (config.verticalAlign == GravityType.BOTTOM_ALIGN_WINDOW) {
            result[1] = screenHeight - contentHeight;
        } else if (config.verticalAlign == GravityType.TOP_ALIGN_WINDOW) {
            result[1] = statusBarHeight;
        } else if (config.verticalAlign == GravityType.CENTER_ALIGN_WINDOW) {
            result[1] = (screenHeight - contentHeight) / 2;
        } else if (config.verticalAlign == GravityType.TOP_ALIGN_ANCHOR) {
            // The popup goes above the anchor if it fits between the status bar and the anchor's
            // top; otherwise it goes below, with no check that it fits there.
            if (location[1] - statusBarHeight >= contentHeight) {
                // 锚点之上可以放下  优先放上面
                result[1] = location[1] - contentHeight;
            } else {
                // 锚点之上放不下  放下面
                result[1] = location[1] + anchorViewH;
            }
        } else if (config.verticalAlign == GravityType.CENTER_ALIGN_ANCHOR) {
            // Example: status bar 60, screen 2000, anchor at y 1000 and 100 high, content 600
            // high. The center is 1050 and half the content is 300, so neither limit is exceeded
            // and y becomes 750.
            int halfAnchorViewY = anchorViewH / 2 + location[1];
            int halfContentHeight = contentHeight / 2;
            //顶部放不下
            boolean isTopOver = halfContentHeight + statusBarHeight > halfAnchorViewY;
            //底部放不下
            boolean isBottomOver = halfContentHeight + location[1] + anchorViewH > screenHeight;
            // When both limits are exceeded, the bottom one wins and the popup sits at the bottom
            // of the screen.
            if (isBottomOver) {
                result[1] = screenHeight - contentHeight;
            } else if (isTopOver) {
                result[1] = statusBarHeight;
            } else {
                //上下都放的下
                result[1] = halfAnchorViewY - halfContentHeight;
            }
        } else {
            // BOTTOM_ALIGN_ANCHOR and an unset alignment both land here: below the anchor if the
            // space under it is at least the content height, otherwise directly above the anchor.
            if ((screenHeight - location[1] - anchorViewH) >= contentHeight) {
                // 锚点之下可以放下  优先放下面
                result[1] = location[1] + anchorViewH;
            } else {
                // 锚点之下放不下  放上面
                result[1] = location[1] - contentHeight;
            }
        }

        // x starts at 0 from the array's initialization, so START_ALIGN_WINDOW needs no
        // assignment.
        if (config.horizontalAlign == GravityType.START_ALIGN_WINDOW) {
            // 保持0，贴窗口左侧
        } else if (config.horizontalAlign == GravityType.START_ALIGN_ANCHOR) {
            // Places the popup entirely left of the anchor if it fits there, otherwise just to its
            // right.
            if (contentWidth <= location[0]) {
                // 锚点左边可以放下  放左边
                result[0] = location[0] - contentWidth;
            } else {
                // 锚点左边放不下  放右边
                result[0] = location[0] + anchorViewW;
            }
        } else if (config.horizontalAlign == GravityType.END_ALIGN_ANCHOR) {
            // Places the popup entirely right of the anchor if it fits there, otherwise just to
            // its left.
            if (contentWidth <= (screenWidth - location[0] - anchorViewW)) {
                // 锚点右边可以放下  放右边
                result[0] = location[0] + anchorViewW;
            } else {
                // 锚点右边放不下  放左边
                result[0] = location[0] - contentWidth;
            }
        } else if (config.horizontalAlign == GravityType.END_ALIGN_END_ANCHOR) {
            // Lines up the popup's right edge with the anchor's right edge: anchor x 200, width
            // 200, content 300 gives x 100. If the content is wider than the anchor's right edge,
            // the popup starts at that edge instead.
            if (contentWidth <= (location[0] + anchorViewW)) {
                // 与锚点右侧对齐
                result[0] = location[0] - contentWidth + anchorViewW;
            } else {
                // 放不下  放锚点右边
                result[0] = location[0] + anchorViewW;
            }
        } else if (config.horizontalAlign == GravityType.END_ALIGN_WINDOW) {
            result[0] = screenWidth - contentWidth;
        } else if (config.horizontalAlign == GravityType.CENTER_ALIGN_WINDOW) {
            result[0] = (screenWidth - contentWidth) / 2;
        } else {
            // CENTER_ALIGN_ANCHOR and an unset alignment center the popup on the anchor's
            // midpoint: anchor x 200, width 200, content 300 gives 200 + 100 − 150 = 150. The
            // result may be negative.
            result[0] = location[0] + anchorViewW / 2 - contentWidth / 2;
        }

        return result;
    }

    /**
     * Only stores the listener, so the wrapper from initialize stays registered with the platform
     * and still clears the dim first.
     */
    @Override
    public void setOnDismissListener(OnDismissListener l) {
        this.dismissListener = l;
    }


    /**
     * Only Builder.build() creates instances; all view setup and the initial dim happen here,
     * before show().
     */
    private ActionPopupWindow(Context context, View anchorView, PopupConfig config) {
        this.context = context;
        this.anchorView = anchorView;
        this.config = config;
        initialize();
    }

    /**
     * The position is computed again on each call, so it follows the anchor's current screen
     * position.
     */
    public void show() {
        int[] location = computeLocation();
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1]);
    }


    //endregion

    //region 声明变量

    public enum GravityType {
        /**
         * WINDOW values position against the screen and ANCHOR values against the anchor view.
         * CENTER values apply to both axes, START and END only to the horizontal axis, and TOP and
         * BOTTOM only to the vertical axis, as setGravity enforces.
         */
        CENTER_ALIGN_WINDOW,//居中
        CENTER_ALIGN_ANCHOR,
        START_ALIGN_WINDOW,
        START_ALIGN_ANCHOR,
        TOP_ALIGN_WINDOW,
        TOP_ALIGN_ANCHOR,
        END_ALIGN_WINDOW,
        END_ALIGN_ANCHOR,
        BOTTOM_ALIGN_WINDOW,
        BOTTOM_ALIGN_ANCHOR,
        END_ALIGN_END_ANCHOR
    }

    /**
     * Fills one PopupConfig through chained setters; build() hands that same object to the window.
     */
    public static class Builder {
        private View anchorView;
        private Context context;
        private ActionPopupWindow.PopupConfig config;

        public Builder(View anchorView) {
            this(anchorView.getContext(), anchorView);
        }

        /**
         * Sets defaults for every visual value; gravity, title, footer, items and icons stay unset
         * unless the caller provides them.
         */
        public Builder(Context context, View anchorView) {
            this.anchorView = anchorView;
            this.context = context;
            config = new ActionPopupWindow.PopupConfig();
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setMaxHeight(0);
            setDimAmount(0f);
            setBackgroundColor(Color.WHITE);
            // Radius and padding take dimension resource IDs, not pixel values.
            setRadius(R.dimen.icon_size_small);
            setBorderColor(Color.parseColor("#30000000"));
            setPadding(R.dimen.icon_size_small);
            setDividerColor(ContextCompat.getColor(context, R.color.popup_divider));
            setTitleColor(ContextCompat.getColor(context, R.color.text_color_gray));
            setTitleSize(context.getResources().getDimensionPixelSize(R.dimen.popup_title_text_size));
            // 0 is a fully transparent title background.
            setTitleBackgroundColor(0);
            setFooterTextColor(ContextCompat.getColor(context, R.color.popup_item_text_gray));
            setItemGravity(Gravity.CENTER);
            setItemTextColor(ContextCompat.getColor(context, R.color.popup_item_text_gray));
            setItemTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_13));
            // -1 means no row is selected.
            config.selectedPosition = -1;
        }

        public Builder setTitle(CharSequence title) {
            this.config.title = title;
            return this;
        }

        /**
         * 设置菜单Item
         *
         * @param items Item
         * @return Builder
         */
        public Builder setItems(List<String> items) {
            // Always replaces the list with a new copy; null or an empty list gives an empty menu.
            config.items = new ArrayList<>();
            if (items != null && items.size() > 0) {
                config.items.addAll(items);
            }
            return this;
        }

        /**
         * Builds and shows in one step; the window is returned so the caller can dismiss it later.
         */
        public ActionPopupWindow showPopup() {
            ActionPopupWindow popupWindow = build();
            popupWindow.show();
            return popupWindow;
        }

        /**
         * A single value fills the axis it belongs to, and the other axis becomes
         * CENTER_ALIGN_ANCHOR; CENTER values set both axes. A null value matches no branch and
         * leaves the config unchanged.
         */
        public Builder setGravity(GravityType gravity) {
            if (gravity == GravityType.CENTER_ALIGN_WINDOW
                    || gravity == GravityType.CENTER_ALIGN_ANCHOR) {
                setGravity(gravity, gravity);
            } else if (gravity == GravityType.START_ALIGN_ANCHOR
                    || gravity == GravityType.START_ALIGN_WINDOW
                    || gravity == GravityType.END_ALIGN_ANCHOR
                    || gravity == GravityType.END_ALIGN_END_ANCHOR
                    || gravity == GravityType.END_ALIGN_WINDOW) {
                setGravity(gravity, GravityType.CENTER_ALIGN_ANCHOR);
            } else if (gravity == GravityType.TOP_ALIGN_ANCHOR
                    || gravity == GravityType.TOP_ALIGN_WINDOW
                    || gravity == GravityType.BOTTOM_ALIGN_ANCHOR
                    || gravity == GravityType.BOTTOM_ALIGN_WINDOW) {
                setGravity(GravityType.CENTER_ALIGN_ANCHOR, gravity);
            }
            return this;
        }

        /**
         * A value that does not fit its axis, or null, falls back to CENTER_ALIGN_ANCHOR
         * horizontally and BOTTOM_ALIGN_ANCHOR vertically; for example (TOP_ALIGN_WINDOW,
         * END_ALIGN_ANCHOR) becomes (CENTER_ALIGN_ANCHOR, BOTTOM_ALIGN_ANCHOR).
         */
        public Builder setGravity(GravityType horizontalAlign, GravityType verticalAlign) {
            if (horizontalAlign != GravityType.CENTER_ALIGN_ANCHOR
                    && horizontalAlign != GravityType.CENTER_ALIGN_WINDOW
                    && horizontalAlign != GravityType.START_ALIGN_ANCHOR
                    && horizontalAlign != GravityType.START_ALIGN_WINDOW
                    && horizontalAlign != GravityType.END_ALIGN_ANCHOR
                    && horizontalAlign != GravityType.END_ALIGN_END_ANCHOR
                    && horizontalAlign != GravityType.END_ALIGN_WINDOW) {
                horizontalAlign = GravityType.CENTER_ALIGN_ANCHOR;
            }
            if (verticalAlign != GravityType.CENTER_ALIGN_ANCHOR
                    && verticalAlign != GravityType.CENTER_ALIGN_WINDOW
                    && verticalAlign != GravityType.TOP_ALIGN_ANCHOR
                    && verticalAlign != GravityType.TOP_ALIGN_WINDOW
                    && verticalAlign != GravityType.BOTTOM_ALIGN_ANCHOR
                    && verticalAlign != GravityType.BOTTOM_ALIGN_WINDOW) {
                verticalAlign = GravityType.BOTTOM_ALIGN_ANCHOR;
            }

            config.horizontalAlign = horizontalAlign;
            config.verticalAlign = verticalAlign;
            return this;
        }

        /**
         * Takes an alpha-style 0–255 value, clamps it and scales it to 0–1: 128 becomes about
         * 0.50, and 300 becomes 1.
         */
        public Builder setDimAmount(int dimAmount) {
            if (dimAmount < 0) {
                dimAmount = 0;
            } else if (dimAmount > 255) {
                dimAmount = 255;
            }
            config.dimAmount = dimAmount / 255f;
            return this;
        }

        /**
         * Clamps the value to 0–1; 0 (the default) means no dimming.
         */
        public Builder setDimAmount(float dimAmount) {
            if (dimAmount < 0) {
                dimAmount = 0;
            } else if (dimAmount > 1) {
                dimAmount = 1;
            }
            config.dimAmount = dimAmount;
            return this;
        }

        /**
         * 设置菜单Item
         *
         * @param items Item
         * @return Builder
         */
        public Builder setItems(String[] items) {
            // Arrays.asList gives a fixed-size list backed by the caller's array, so later changes
            // to that array show up in the menu.
            if (items != null && items.length > 0) {
                config.items = Arrays.asList(items);
            } else {
                config.items = new ArrayList<>();
            }
            return this;
        }

        public Builder setItems(CharSequence[] items) {
            if (items != null && items.length > 0) {
                config.items = Arrays.asList(items);
            } else {
                config.items = new ArrayList<>();
            }
            return this;
        }

        /**
         * 设置图标
         *
         * @param icons 图标资源Id
         * @return Builder
         */
        public Builder setIcons(List<Integer> icons) {
            // Each resource ID is resolved to a Drawable now. A failed lookup, including a null
            // ID, is printed and skipped, so later icons each move up one position against the
            // items.
            config.icons = new ArrayList<>();
            if (icons != null && icons.size() > 0) {
                for (Integer icon : icons) {
                    try {
                        config.icons.add(ContextCompat.getDrawable(context, icon));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        /**
         * 设置选中项是否显示勾选标记
         *
         * @return Builder
         */
        public Builder setCheckable(boolean checkable) {
            config.checkable = checkable;
            return this;
        }

        public Builder setWidth(int width) {
            this.config.width = width;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.config.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setFooterTextColor(@ColorInt int footerTextColor) {
            this.config.footerTextColor = footerTextColor;
            return this;
        }

        public Builder setFooter(CharSequence footer) {
            config.footer = footer;
            return this;
        }

        /**
         * Converts the resource to pixels; any value above 0 switches setupViews to the separate
         * floating footer layout.
         */
        public Builder setFooterTopMargin(@DimenRes int footerTopMargin) {
            this.config.footerTopMargin = context.getResources().getDimensionPixelSize(footerTopMargin);
            return this;
        }

        public Builder setItemGravity(int itemGravity) {
            config.itemGravity = itemGravity;
            return this;
        }

        public Builder setItemTextColor(@ColorInt int itemTextColor) {
            config.itemTextColor = itemTextColor;
            return this;
        }

        public Builder setItemTextSize(int itemTextSize) {
            config.itemTextSize = itemTextSize;
            return this;
        }

        /**
         * Converts to pixels; without this call the height stays 0 and rows keep the height from
         * their layout.
         */
        public Builder setItemHeightRes(@DimenRes int itemHeight) {
            config.itemHeight = context.getResources().getDimensionPixelSize(itemHeight);
            return this;
        }

        public Builder setRadius(@DimenRes int radius) {
            config.radius = context.getResources().getDimensionPixelOffset(radius);
            return this;
        }

        public Builder setDividerColor(@ColorInt int dividerColor) {
            config.dividerColor = dividerColor;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            config.maxHeight = maxHeight;
            return this;
        }

        public Builder setSelectedTextColor(@ColorInt int selectedTextColor) {
            config.selectedTextColor = selectedTextColor;
            return this;
        }

        public Builder setBorderColor(@ColorInt int borderColor) {
            config.borderColor = borderColor;
            return this;
        }

        /**
         * The padding is used both inside the border and as the card's content padding.
         */
        public Builder setPadding(@DimenRes int padding) {
            config.padding = context.getResources().getDimensionPixelOffset(padding);
            return this;
        }

        public Builder setTitleBackgroundColor(@ColorInt int titleBackgroundColor) {
            config.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public Builder setTitleColor(@ColorInt int titleColor) {
            config.titleColor = titleColor;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            config.titleSize = titleSize;
            return this;
        }

        /**
         * The margin is subtracted twice from the available width in setupViews.
         */
        public Builder setMarginHorizontal(@DimenRes int marginHorizontal) {
            config.marginHorizontal = context.getResources().getDimensionPixelOffset(marginHorizontal);
            return this;
        }

        public Builder setMarginVertical(@DimenRes int marginVertical) {
            config.marginVertical = context.getResources().getDimensionPixelOffset(marginVertical);
            return this;
        }

        public Builder setItemSelectListener(ActionPopupWindow.ItemAdapter.OnItemSelectListener itemSelectListener) {
            config.itemSelectListener = itemSelectListener;
            return this;
        }

        public Builder setItemClickListener(ActionPopupWindow.ItemAdapter.OnItemClickListener itemClickListener) {
            config.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Stores the selection and shows the popup; the selected row is colored, checked if
         * checkable, and scrolled into view.
         */
        public ActionPopupWindow showWithSelection(int selectedPosition) {
            config.selectedPosition = selectedPosition;
            return showPopup();
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
            config.dismissListener = dismissListener;
            return this;
        }

        /**
         * Returns a new window each time, but all of them share this builder's config object.
         */
        public ActionPopupWindow build() {
            return new ActionPopupWindow(context, anchorView, config);
        }

    }

    /**
     * Plain holder for the builder's settings; sizes are in pixels by the time they are stored.
     */
    private static class PopupConfig {
        private int width;//宽度
        private @ColorInt
        int backgroundColor;//背景颜色
        private @ColorInt
        int footerTextColor;//底部文字颜色
        private CharSequence footer;//底部文字
        private CharSequence title;//标题文字
        private @ColorInt
        int titleColor;//标题文字颜色
        private int titleSize;//标题文字尺寸
        private int itemGravity;//子项文字对齐方式
        private int footerTopMargin;
        private @ColorInt
        int itemTextColor;//子项文字颜色
        private @ColorInt
        int selectedTextColor;//选中子项文字颜色
        private int itemTextSize;//子项文字大小
        private int itemHeight;//子项高度
        private int radius;//圆角
        private @ColorInt
        int borderColor;//边框颜色
        private @ColorInt
        int dividerColor;//分隔线颜色
        private int titleBackgroundColor;//标题背景颜色
        private GravityType verticalAlign;
        private GravityType horizontalAlign;
        private @FloatRange(from = 0, to = 1)
        float dimAmount;
        private List<CharSequence> items;
        private List<Drawable> icons;
        private int maxHeight;
        private int padding;
        private int marginHorizontal;
        private int marginVertical;
        private int dividerMargin;
        private int selectedPosition;
        private boolean checkable;
        private ItemAdapter.OnItemSelectListener itemSelectListener;
        private ItemAdapter.OnItemClickListener itemClickListener;
        private OnDismissListener dismissListener;
    }

    /**
     * Binds one row per item with an optional icon, text, check mark and divider, and sends row
     * clicks to listeners along with the owning window.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private PopupWindow popupWindow;
        private List<CharSequence> items;
        private List<Drawable> icons;
        private int itemGravity;
        private @ColorInt
        int itemTextColor;
        private int selectedPosition = -1;
        private @ColorInt
        int selectedTextColor;
        private int itemTextSize;
        private int itemHeight;
        private @ColorInt
        int dividerColor;
        private int dividerMargin;
        private boolean checkable;
        private OnItemSelectListener itemSelectListener;
        private OnItemClickListener itemClickListener;

        ItemAdapter(PopupWindow popupWindow, List<CharSequence> items,
                    List<Drawable> icons, int itemGravity,
                    @ColorInt int itemTextColor,
                    @ColorInt int selectedTextColor,
                    int itemTextSize,
                    @ColorInt int dividerColor,
                    int dividerMargin,
                    boolean checkable) {
            this.popupWindow = popupWindow;
            this.items = items;
            this.icons = icons;
            this.itemGravity = itemGravity;
            this.itemTextColor = itemTextColor;
            this.selectedTextColor = selectedTextColor;
            this.itemTextSize = itemTextSize;
            this.dividerColor = dividerColor;
            this.dividerMargin = dividerMargin;
            this.checkable = checkable;
        }

        @Override
        public int getItemCount() {
            // A null item list shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // With no icons at all, the icon view is hidden; if there are fewer icons than items,
            // the extra rows keep an empty but visible icon view so the text stays aligned.
            if (icons == null || icons.size() == 0) {
                viewHolder.icon.setVisibility(View.GONE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                if (position < 0 || position > icons.size() - 1) {
                    viewHolder.icon.setImageDrawable(null);
                } else {
                    viewHolder.icon.setImageDrawable(icons.get(position));
                }
            }
            // Text, gravity and color are set on every bind, so recycled rows do not keep another
            // row's state.
            viewHolder.text.setText(items.get(position));
            viewHolder.text.setGravity(itemGravity);
            if (selectedPosition == position) {
                try {
                    viewHolder.text.setTextColor(selectedTextColor);
                } catch (Exception e) {
                    viewHolder.text.setTextColor(itemTextColor);
                }
            } else {
                viewHolder.text.setTextColor(itemTextColor);
            }
            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            // The check mark shows only when checkable is set and this is the selected row;
            // otherwise it is hidden.
            if (checkable && selectedPosition == position) {
                viewHolder.check.setVisibility(View.VISIBLE);
                viewHolder.check.setChecked(true);
            } else {
                viewHolder.check.setVisibility(View.GONE);
            }
            // The first row has no divider, so dividers only appear between rows.
            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.divider.setBackgroundColor(dividerColor);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.divider.getLayoutParams();
                layoutParams.leftMargin = dividerMargin;
                layoutParams.rightMargin = dividerMargin;
                viewHolder.divider.setLayoutParams(layoutParams);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_action_popup_window, viewGroup, false);
            // A height of 0 or less leaves the text view at its layout height.
            if (itemHeight > 0) {
                view.findViewById(R.id.textView).getLayoutParams().height = itemHeight;
            }
            return new ItemViewHolder(view);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView text;
            private SmoothCompoundButton check;
            private View divider;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                text = itemView.findViewById(R.id.textView);
                check = itemView.findViewById(R.id.check);
                divider = itemView.findViewById(R.id.dividerView);
                // The check mark only displays state and does not take clicks, so the row listener
                // handles the tap.
                check.setClickable(false);
                check.setColors(AppPreferences.getSkinColorValue(), ContextCompat.getColor(itemView.getContext(), R.color.text_color_gray));
                itemView.setOnClickListener(v -> {
                    // With no listener set, taps do nothing and the popup stays open.
                    if (itemSelectListener == null && itemClickListener == null) {
                        return;
                    }
                    // The position can be NO_POSITION (-1) during a data change, and such taps are
                    // dropped.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition < 0 || adapterPosition > items.size() - 1) {
                        return;
                    }
                    String item = items.get(adapterPosition).toString();
                    // The click listener runs before the select listener. Neither one closes the
                    // popup on its own, so a listener must dismiss it through the window passed
                    // in.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(popupWindow, adapterPosition, item);
                    }
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelect(popupWindow, adapterPosition);
                    }
                });
            }
        }

        void setItemSelectListener(OnItemSelectListener listener) {
            this.itemSelectListener = listener;
        }

        /**
         * Only stores the index; rows already bound keep their colors until they are bound again.
         */
        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }


        /**
         * Receives the window and the row index of a tapped item.
         */
        public interface OnItemSelectListener {
            void onItemSelect(PopupWindow popupWindow, int itemIndex);
        }

        /**
         * Receives the window, the row index and the item text converted with toString().
         */
        public interface OnItemClickListener {
            void onItemClick(PopupWindow popupWindow, int itemIndex, String item);
        }
    }


    //endregion
}
