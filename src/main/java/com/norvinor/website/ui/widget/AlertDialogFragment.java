/*
 * Builds and shows a configurable dialog as a fragment. A builder collects settings into a private
 * params holder. newInstance copies the plain values into the fragment's arguments bundle, and
 * create hands the listeners over through setters. onCreate reads the bundle back into a fresh
 * params object. onCreateDialog inflates the layout, binds the view fields and calls setupContent,
 * which shows or hides each optional part: title, message, buttons, seek bar, check box, dropdown
 * or choice grid, and text input. onStart then styles the window, and click, pick and text events
 * are forwarded to the stored listeners with the current dialog.
 */
package com.norvinor.website.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.core.graphics.ShadowDrawable;
import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.gyf.immersionbar.ImmersionBar;
import com.leto.game.fcm.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;
import com.warkiz.widget.Builder;

/**
 * Dialog fragment whose view fields stay null until onCreateDialog binds them, so every click
 * handler and setupContent relies on that call having run first.
 */
public class AlertDialogFragment extends AppCompatDialogFragment {
    /**
     * Stays null when the fragment has no arguments bundle, in which case setupContent returns
     * without touching any view.
     */
    private AlertDialogParams params;
    private CardView cardView;
    private TextView titleView;
    private TextView messageView;
    private View topDivider;
    private TextView negativeButton;
    private TextView positiveButton;
    private View bottomDivider;
    private ConstraintLayout spinnerLayout;
    private TextView spinnerText;
    private IndicatorStayLayout seekBarLayout;
    private IndicatorSeekBar seekBar;
    private TextView seekBarMinText;
    private TextView seekBarMaxText;
    private EditText inputEditText;
    private SmoothCheckBox checkBox;
    private RecyclerView recyclerView;
    /**
     * Both flags come from the arguments bundle and default to true when the keys are absent.
     */
    private boolean showNegative;
    private boolean showPositive;
    /**
     * Listeners live only in these fields, not in the arguments bundle, and are read when each
     * event fires.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    private DialogInterface.OnClickListener itemClickListener;
    private TextChangeListener textChangeListener;

    /**
     * The listener is read at click time, so setting it after the dialog is shown still takes
     * effect for later clicks.
     */
    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    /**
     * When shown, the label falls back to a fixed default when negativeText is empty, and the text
     * colour comes from the error colour resource. A click reports the check box state as which (1
     * checked, 0 not) even if the check box is hidden. Nothing is called when no listener is set
     * or the dialog is already gone.
     */
    private void setupNegativeButton(boolean gesture) {
        if (gesture) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(TextUtils.isEmpty(params.negativeText) ? "取消" : params.negativeText);
            negativeButton.setTextColor(ContextCompat.getColor(negativeButton.getContext(), R.color.error));
            negativeButton.setOnClickListener(v -> {
                Dialog dialog = getDialog();
                if (negativeListener != null && dialog != null) {
                    negativeListener.onClick(dialog, checkBox.isChecked() ? 1 : 0);
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The label falls back to a fixed default when positiveText is empty, and the colour uses
     * positiveTextColor unless it is 0, in which case the skin colour is used.
     */
    private void setupPositiveButton(boolean gesture) {
        if (gesture) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(TextUtils.isEmpty(params.positiveText) ? "确定" : params.positiveText);
            positiveButton.setTextColor(params.positiveTextColor != 0 ? params.positiveTextColor : AppPreferences.getSkinColorValue());
            positiveButton.setOnClickListener(v -> {
                Dialog dialog = getDialog();
                if (positiveListener != null && dialog != null) {
                    // which comes from the first visible control: the check box (1 or 0), else the
                    // seek bar progress, else the dropdown's checkItem, else 0. For example, only
                    // the seek bar at 42 gives 42, and a dropdown with the third item picked gives
                    // 2. When both the check box and the seek bar are visible, the check box state
                    // wins.
                    positiveListener.onClick(dialog, checkBox.getVisibility() == View.VISIBLE
                            ? checkBox.isChecked() ? 1 : 0 :
                            seekBarLayout.getVisibility() == View.VISIBLE ? seekBar.getProgress() :
                                    spinnerLayout.getVisibility() == View.VISIBLE ? params.checkItem
                                            : 0);
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies params to the bound views, so it must run after onCreateDialog binds every field. It
     * returns with layout defaults left in place when params is null or the fragment has no
     * context.
     */
    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    private void setupContent() {
        if (params == null || getContext() == null) return;
        // The empty listener makes the card clickable, so taps on it are consumed there instead of
        // being handed up to the parent views.
        cardView.setOnClickListener((v) -> {
        });
        // The default of -1 means unset and selects the other_corner dimension, while 0 gives
        // square corners.
        if (params.cardCorners < 0) {
            cardView.setRadius(getResources().getDimensionPixelOffset(R.dimen.other_corner));
        } else {
            cardView.setRadius(params.cardCorners);
        }
        // 0 means no line color was set
        if (params.lineColor != 0) {
            topDivider.setBackgroundColor(params.lineColor);
            bottomDivider.setBackgroundColor(params.lineColor);
        }
        if (TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(params.title);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        if (TextUtils.isEmpty(params.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            // getLineCount is only meaningful after layout, so the gravity is picked in a posted
            // runnable. One line is centred, and two or more lines are start-aligned.
            messageView.post(() -> {
                if (messageView.getLineCount() > 1) {
                    messageView.setGravity(Gravity.START);
                } else {
                    messageView.setGravity(Gravity.CENTER);
                }
            });
        }
        // The buttons are configured first because the divider visibility below depends on the
        // same two flags.
        setupPositiveButton(showPositive);
        setupNegativeButton(showNegative);
        // With no buttons, the top divider is INVISIBLE, so it keeps its space, and the bottom
        // divider is GONE. With one button, the top divider is visible and the bottom one
        // INVISIBLE. With both buttons, both dividers are visible.
        if (!showPositive && !showNegative) {
            topDivider.setVisibility(View.INVISIBLE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
            if (showPositive && showNegative) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.INVISIBLE);
            }
        }
        // The seek bar appears only for a non-empty range. The defaults 0 and 0 hide it, as do
        // equal or reversed bounds. For example, setSeekBarRange(1, 10) shows it with its ends
        // labelled "1" and "10".
        if (params.seekMin < params.seekMax) {
            Context context = seekBarLayout.getContext();
            seekBarLayout.setVisibility(View.VISIBLE);
            // The min label's parent row is kept before removeAllViews, so it can be re-added
            // after the newly attached seek bar.
            View parent = (View) seekBarMinText.getParent();
            seekBarMinText.setText(String.valueOf(params.seekMin));
            seekBarMinText.setTextColor(AppPreferences.getSkinColorValue());
            seekBarMaxText.setText(String.valueOf(params.seekMax));
            seekBarMaxText.setTextColor(AppPreferences.getSkinColorValue());
            // Resource dimensions come back in pixels and are converted with pxToSp and pxToDp
            // before being passed to the builder, and the bounds and progress are cast to float.
            Builder builder = IndicatorSeekBar.with(context)
                    .indicatorColor(AppPreferences.getSkinColorValue())
                    .indicatorTextSize(DensityUtils.pxToSp(context, getResources().getDimension(R.dimen.btn_font)))
                    .indicatorTextColor(Color.WHITE)
                    .showIndicatorType(1)
                    .thumbColor(AppPreferences.getSkinColorValue())
                    .trackProgressColor(AppPreferences.getSkinColorValue())
                    .trackProgressSize(DensityUtils.pxToDp(context, getResources().getDimension(R.dimen.tiny_padding)))
                    .min((float) params.seekMin)
                    .max((float) params.seekMax)
                    .progress((float) params.seekProgress);
            // This replaces the seekBar field bound from the layout, so the positive button reads
            // progress from this built instance.
            seekBar = builder.build();
            // The format is applied only when it is non-empty; otherwise the library's default
            // indicator text is kept.
            if (!TextUtils.isEmpty(params.seekFormat)) {
                seekBar.setIndicatorTextFormat(params.seekFormat);
            }
            seekBarLayout.removeAllViews();
            seekBarLayout.attachTo(seekBar);
            seekBarLayout.addView(parent);
        } else {
            seekBarLayout.setVisibility(View.GONE);
        }
        // The check box is shown only for non-empty checkContent. Both the builder's null default
        // and the bundle's "" default hide it.
        if (!TextUtils.isEmpty(params.checkContent)) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(params.checkContent);
            int uncheckedColor = ContextCompat.getColor(checkBox.getContext(), R.color.home_download_bg);
            checkBox.setColors(AppPreferences.getSkinColorValue(), uncheckedColor);
            checkBox.setChecked(params.checkDefault);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // A null or empty items array hides both list widgets; otherwise params.spinner chooses
        // between the dropdown and the grid.
        if (params.items == null || params.items.length == 0) {
            spinnerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (params.spinner) {
                spinnerLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // An out-of-range checkItem, such as the default -1 or 3 with three items, shows a
                // fixed placeholder prompt instead of an item.
                if (params.checkItem < 0 || params.checkItem > params.items.length - 1) {
                    spinnerText.setText("请下拉选择");
                } else {
                    spinnerText.setText(params.items[params.checkItem]);
                }
                int color = ContextCompat.getColor(getContext(), R.color.black);
                spinnerText.setTextColor(color);
                spinnerText.setBackground(DrawableUtil.createDrawable(getContext()
                        , 0
                        , getResources().getDimension(R.dimen.padding)
                        , getResources().getDimensionPixelOffset(R.dimen.micro_padding)
                        , ContextCompat.getColor(getContext(), R.color.home_bg)));
                // The popup is built on each tap, using spinnerText's measured width plus
                // small_item_height, and it opens with the current checkItem selected.
                spinnerText.setOnClickListener(v -> {
                    ActionPopupWindow.Builder builder = new ActionPopupWindow.Builder(getContext(), spinnerText);
                    builder.setWidth(spinnerText.getMeasuredWidth() + getResources().getDimensionPixelOffset(R.dimen.small_item_height));
                    builder.setDimAmount(0);
                    builder.setRadius(R.dimen.padding);
                    builder.setItems(params.items);
                    builder.setCheckable(true);
                    builder.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.item_height));
                    builder.setDividerColor(Color.TRANSPARENT);
                    builder.setItemGravity(Gravity.START);
                    builder.setItemTextColor(color);
                    builder.setSelectedTextColor(color);
                    builder.setGravity(ActionPopupWindow.GravityType.CENTER_ALIGN_ANCHOR
                            , ActionPopupWindow.GravityType.BOTTOM_ALIGN_ANCHOR);
                    builder.setItemSelectListener((popupWindow, position) -> {
                        // A position outside the items only closes the popup, leaving the
                        // selection unchanged and the listener uncalled.
                        if (position < 0 || position > params.items.length - 1) {
                            popupWindow.dismiss();
                            return;
                        }
                        // Storing the pick in params.checkItem makes the next popup preselect it
                        // and makes the positive button report it.
                        params.checkItem = position;
                        spinnerText.setText(params.items[params.checkItem]);
                        popupWindow.dismiss();
                        Dialog dialog = getDialog();
                        if (itemClickListener != null && dialog != null) {
                            itemClickListener.onClick(dialog, position);
                        }
                    });
                    builder.showWithSelection(params.checkItem);
                });
            } else {
                spinnerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The grid uses spanCount columns, which onCreate keeps at least 1, and its height
                // is capped at six times not_scroll_max_height. For example, 2 columns and 6 items
                // give 3 rows.
                MaxHeightGridLayoutManager layoutManager = new MaxHeightGridLayoutManager(getContext(), params.spanCount, RecyclerView.VERTICAL, false);
                layoutManager.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.not_scroll_max_height) * 6);
                recyclerView.setLayoutManager(layoutManager);
                ChoiceListAdapter adapter = new ChoiceListAdapter(params.items, params.singleChoice, params.checkItem, params.multiChoice, params.checkItems);
                // The adapter's dialog argument is replaced with this fragment's current dialog.
                // Nothing is forwarded when the dialog is gone or no listener is set.
                adapter.setOnMultiChoiceClickListener((dialog, which, state) -> {
                    dialog = getDialog();
                    if (multiChoiceListener != null && dialog != null) {
                        multiChoiceListener.onClick(dialog, which, state);
                    }
                });
                adapter.setOnItemClickListener((dialog, which) -> {
                    dialog = getDialog();
                    if (itemClickListener != null && dialog != null) {
                        itemClickListener.onClick(dialog, which);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
        // The input field is shown only if a text change listener was set before the content was
        // built. Setting one later does not reveal the field.
        if (textChangeListener == null) {
            inputEditText.setVisibility(View.GONE);
        } else {
            inputEditText.setVisibility(View.VISIBLE);
            Context context = inputEditText.getContext();
            ShadowDrawable.Builder shadowBuilder = new ShadowDrawable.Builder(context);
            shadowBuilder.setShapeColor(ContextCompat.getColor(context, R.color.home_navbar_bg));
            shadowBuilder.setShapeRadius((float) getResources().getDimensionPixelSize(R.dimen.micro_padding));
            shadowBuilder.setShadowRadius(getResources().getDimension(R.dimen.padding));
            inputEditText.setBackground(shadowBuilder.build());
            // The length filter caps the typed text at maxLength, which is 80 in a fresh params
            // object; the builder has no setter for it.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(params.maxLength)});
            inputEditText.setHint(params.hint);
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null Editable is passed on as an empty string, while the dialog argument
                    // is whatever getDialog returns at that moment.
                    if (textChangeListener != null) {
                        textChangeListener.onInputChanged(getDialog(), s == null ? "" : s);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds params from the bundle written by newInstance. Without arguments, params stays null
     * and the button flags keep their field default of false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            params = new AlertDialogParams();
            params.title = bundle.getCharSequence("title");
            params.message = bundle.getCharSequence("message");
            // Button visibility defaults to true when the key is absent; newInstance writes it
            // from whether a listener was supplied.
            showNegative = bundle.getBoolean("is_negative", true);
            showPositive = bundle.getBoolean("is_positive", true);
            params.negativeText = bundle.getCharSequence("negative_text");
            params.positiveText = bundle.getCharSequence("positive_text");
            params.cardCorners = bundle.getFloat("card_corners", -1.f);
            params.cancelable = bundle.getBoolean("cancelable", true);
            params.outsideCancelable = bundle.getBoolean("outside_cancelable", true);
            params.dimAmount = bundle.getFloat("dim_amount", -1);
            params.alpha = bundle.getFloat("alpha", -1);
            params.lineColor = bundle.getInt("line_color", 0);
            params.positiveTextColor = bundle.getInt("positive_text_color", 0);
            params.checkContent = bundle.getString("check_content", "");
            params.checkDefault = bundle.getBoolean("check_default", false);
            params.buttonReverse = bundle.getBoolean("button_reverse", false);
            // An absent, zero or negative span count is raised to 1, so the grid layout manager
            // gets at least one column.
            params.spanCount = bundle.getInt("span_count");
            if (params.spanCount < 1) {
                params.spanCount = 1;
            }
            params.items = bundle.getCharSequenceArray("items");
            params.checkItems = bundle.getBooleanArray("check_items");
            params.checkItem = bundle.getInt("check_item", -1);
            params.multiChoice = bundle.getBoolean("is_multi_choice", false);
            params.singleChoice = bundle.getBoolean("is_single_choice", false);
            params.spinner = bundle.getBoolean("is_spinner");
            // The seek keys default to 0, so a missing range reads as 0 to 0 and hides the seek
            // bar.
            params.seekMin = bundle.getInt("seek_bar_min");
            params.seekMax = bundle.getInt("seek_bar_max");
            params.seekProgress = bundle.getInt("seek_progress");
            params.seekFormat = bundle.getString("seek_format");
            params.hint = bundle.getCharSequence("hint");
            params.maxLength = bundle.getInt("max_length");
        }
    }

    /**
     * Inflates the custom layout into an AppCompatDialog, binds the fields, fills the content and
     * applies the cancel rules. Without an activity it returns the superclass dialog, which has
     * none of this content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_fragment_alter, null, false);
        AppCompatDialog dialog = new AppCompatDialog(activity, R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
        View bgLayout = view.findViewById(R.id.bg_layout);
        cardView = view.findViewById(R.id.card_view);
        titleView = view.findViewById(R.id.titleView);
        messageView = view.findViewById(R.id.msgTextView);
        topDivider = view.findViewById(R.id.top_divider);
        // buttonReverse swaps which layout view each field points to, so the positive logic drives
        // the view with the negativeButton id and vice versa. All later code uses only the fields.
        if (params.buttonReverse) {
            positiveButton = view.findViewById(R.id.negativeButton);
            negativeButton = view.findViewById(R.id.positiveButton);
        } else {
            positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton = view.findViewById(R.id.negativeButton);
        }
        bottomDivider = view.findViewById(R.id.bottomDivider);
        spinnerLayout = view.findViewById(R.id.spinnerLayout);
        spinnerText = view.findViewById(R.id.spinnerTextView);
        checkBox = view.findViewById(R.id.check_box);
        recyclerView = view.findViewById(R.id.recyclerView);
        seekBarLayout = view.findViewById(R.id.seekBarLayout);
        // This binding is replaced inside setupContent whenever the seek range is shown.
        seekBar = view.findViewById(R.id.seekBar);
        seekBarMinText = view.findViewById(R.id.minTextView);
        seekBarMaxText = view.findViewById(R.id.maxTextView);
        inputEditText = view.findViewById(R.id.editText);
        // setupContent runs only after all fields are bound, and it runs before setContentView.
        setupContent();
        dialog.setContentView(view);
        // With no params, both cancel flags are true.
        dialog.setCancelable(params == null || params.cancelable);
        boolean canceledOnTouchOutside = params == null || params.outsideCancelable;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The background fills the window, and a tap on it dismisses only when outside-cancelable.
        // dismiss() closes the fragment without going through onCancel, so the cancel listener is
        // not called for these taps.
        bgLayout.setOnClickListener((v) -> {
            if (canceledOnTouchOutside) {
                dismiss();
            }
        });
        // Returning true consumes the back key when the dialog is not cancelable.
        dialog.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && !(params == null || params.cancelable));
        return dialog;
    }

    /**
     * Runs the fragment's own dismiss handling first, then forwards to dismissListener when one is
     * set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Runs the fragment's own cancel handling first, then forwards to cancelListener when one is
     * set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * The dialog window is styled here, after super.onStart, and again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        applyWindowStyle(getDialog());
    }

    /**
     * Copies plain values into a bundle so they survive recreation. Of the listeners, only whether
     * the positive and negative listeners are non-null is stored, so a button with text but no
     * listener stays hidden. Null params yields a fragment with no arguments.
     */
    public static AlertDialogFragment newInstance(AlertDialogParams params) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        if (params != null) {
            Bundle bundle = new Bundle();
            bundle.putCharSequence("title", params.title);
            bundle.putCharSequence("message", params.message);
            bundle.putBoolean("is_positive", params.positiveListener != null);
            bundle.putBoolean("is_negative", params.negativeListener != null);
            bundle.putCharSequence("negative_text", params.negativeText);
            bundle.putCharSequence("positive_text", params.positiveText);
            bundle.putFloat("card_corners", params.cardCorners);
            bundle.putBoolean("cancelable", params.cancelable);
            bundle.putBoolean("outside_cancelable", params.outsideCancelable);
            bundle.putFloat("dim_amount", params.dimAmount);
            bundle.putFloat("alpha", params.alpha);
            bundle.putInt("line_color", params.lineColor);
            bundle.putInt("positive_text_color", params.positiveTextColor);
            bundle.putString("check_content", params.checkContent);
            bundle.putBoolean("check_default", params.checkDefault);
            bundle.putBoolean("button_reverse", params.buttonReverse);
            bundle.putInt("span_count", params.spanCount);
            bundle.putCharSequenceArray("items", params.items);
            bundle.putBooleanArray("check_items", params.checkItems);
            bundle.putInt("check_item", params.checkItem);
            bundle.putBoolean("is_multi_choice", params.multiChoice);
            bundle.putBoolean("is_single_choice", params.singleChoice);
            bundle.putBoolean("is_spinner", params.spinner);
            bundle.putInt("seek_bar_min", params.seekMin);
            bundle.putInt("seek_bar_max", params.seekMax);
            bundle.putInt("seek_progress", params.seekProgress);
            bundle.putString("seek_format", params.seekFormat);
            bundle.putInt("max_length", params.maxLength);
            bundle.putCharSequence("hint", params.hint);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * 应用dialog的window样式
     */
    private void applyWindowStyle(Dialog d) {
        // Returns silently when there is no dialog or window to style.
        if (d == null) {
            return;
        }
        Window dialogWindow = d.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // 去除dialog默认白色背景，不然无法定义指定的弹出背景
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //透明度
        if (params.dimAmount < 0.f || params.dimAmount > 1.0f) {
            lp.dimAmount = 0.5f;
        } else {
            lp.dimAmount = params.dimAmount;
        }
        // The unset -1 gives alpha 1.0, a fully opaque window; values from 0 to 1 are used as
        // given.
        if (params.alpha < 0.f || params.alpha > 1.0f) {
            lp.alpha = 1.0f;
        } else {
            lp.alpha = params.alpha;
        }
        // -1 is MATCH_PARENT, so the window fills the screen, leaving the layout to place the card
        // and the background to catch outside taps.
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
        // Configures the system bars for this fragment through ImmersionBar, with a transparent
        // status bar and light status icons.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .navigationBarEnable(false)
                .fullScreen(false)
                .init();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setMultiChoiceListener(DialogInterface.OnMultiChoiceClickListener listener) {
        this.multiChoiceListener = listener;
    }

    public void setItemClickListener(DialogInterface.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * Receives the dialog, possibly null, and the current text after each edit; the text is never
     * null.
     */
    public interface TextChangeListener {
        void onInputChanged(DialogInterface dialog, CharSequence input);
    }

    /**
     * Collects settings into one params object with chained setters, then create or show turns
     * them into a fragment.
     */
    public static class AlertDialogBuilder{
        private AlertDialogParams params;
        private Context context;
        public AlertDialogBuilder(Context context){
            this.context = context;
            this.params = new AlertDialogParams();
        }

        /**
         * Supplying a non-null listener is what makes the negative button visible; passing null
         * hides it whatever the text.
         */
        public AlertDialogBuilder setNegativeButton(CharSequence text,DialogInterface.OnClickListener listener){
            this.params.negativeText = text;
            this.params.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence msg){
            this.params.message = msg;
            return this;
        }

        public AlertDialogBuilder setTitle(CharSequence title){
            this.params.title = title;
            return this;
        }

        public AlertDialogBuilder setOutsideCancelable(boolean cancelable){
            this.params.outsideCancelable = cancelable;
            return this;
        }

        /**
         * Supplying a non-null listener is what makes the positive button visible; passing null
         * hides it whatever the text.
         */
        public AlertDialogBuilder setPositiveButton(CharSequence text,DialogInterface.OnClickListener listener){
            this.params.positiveText = text;
            this.params.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setCheckDefault(boolean isDefault){
            this.params.checkDefault = isDefault;
            return this;
        }

        public AlertDialogBuilder setButtonReverse(boolean buttonReverse){
            this.params.buttonReverse = buttonReverse;
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener){
            this.params.dismissListener = listener;
            return this;
        }

        /**
         * Shorthand for setButtonReverse(true).
         */
        public AlertDialogBuilder reverseButtons(){
            setButtonReverse(true);
            return this;
        }

        /**
         * 0 leaves the divider colours from the layout untouched.
         */
        public AlertDialogBuilder setLineColor(@ColorInt int color){
            this.params.lineColor = color;
            return this;
        }

        /**
         * Colour of the positive button's text (the theme colour when not set).
         */
        public AlertDialogBuilder setPositiveTextColor(@ColorInt int color){
            this.params.positiveTextColor = color;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable){
            this.params.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCheckContent(String content){
            this.params.checkContent = content;
            return this;
        }

        /**
         * Values below 1 are raised to 1 in onCreate.
         */
        public AlertDialogBuilder setSpanCount(int count){
            this.params.spanCount = count;
            return this;
        }

        /**
         * Selects the grid and clears the spinner and singleChoice flags. Whichever of this and
         * setSingleChoiceItems is called last decides the list mode.
         */
        public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items,boolean[] check,DialogInterface.OnMultiChoiceClickListener listener){
            this.params.items = items;
            this.params.multiChoiceListener = listener;
            this.params.checkItems = check;
            this.params.multiChoice = true;
            this.params.singleChoice = false;
            this.params.spinner = false;
            return this;
        }

        /**
         * Sets spinner to true, so the items appear in a dropdown rather than the grid. A check
         * outside the items shows the placeholder, and the listener fires on each valid pick.
         */
        public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items,int check,DialogInterface.OnClickListener listener){
            this.params.items = items;
            this.params.itemClickListener = listener;
            this.params.checkItem = check;
            this.params.spinner = true;
            this.params.singleChoice = false;
            this.params.multiChoice = false;
            return this;
        }

        /**
         * The seek bar is shown only when min is less than max.
         */
        public AlertDialogBuilder setSeekBarRange(int min,int max){
            this.params.seekMin = min;
            this.params.seekMax = max;
            return this;
        }

        /**
         * progress is the initial value, and an empty or null format keeps the default indicator
         * text.
         */
        public AlertDialogBuilder setSeekBarProgress(int progress,String format){
            this.params.seekProgress = progress;
            this.params.seekFormat = format;
            return this;
        }

        public AlertDialogBuilder setHint(CharSequence hint){
            this.params.hint = hint;
            return this;
        }

        /**
         * A non-null listener is also what makes the text input field appear.
         */
        public AlertDialogBuilder setTextChangeListener(TextChangeListener listener){
            this.params.textChangeListener = listener;
            return this;
        }

        /**
         * The bundle holds only plain values, so the listeners are handed to the fragment through
         * its setters here.
         */
        public AlertDialogFragment create(){
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(params);
            fragment.setPositiveButtonListener(params.positiveListener);
            fragment.setNegativeButtonListener(params.negativeListener);
            fragment.setOnDismissListener(params.dismissListener);
            fragment.setOnCancelListener(params.cancelListener);
            fragment.setMultiChoiceListener(params.multiChoiceListener);
            fragment.setItemClickListener(params.itemClickListener);
            fragment.setTextChangeListener(params.textChangeListener);
            return fragment;
        }

        /**
         * Creates a new fragment and shows it with an empty tag, returning it so the caller can
         * dismiss it later.
         */
        public AlertDialogFragment show(FragmentManager fragmentManager){
            AlertDialogFragment dialogFragment = create();
            if(dialogFragment.isAdded()){
                dialogFragment.dismiss();
            } else {
                dialogFragment.show(fragmentManager,"");
            }
            return dialogFragment;
        }

    }

    /**
     * Plain holder for builder settings. Negative cardCorners, dimAmount and alpha, checkItem -1
     * and lineColor and positiveTextColor 0 each mean "not set".
     */
    private static class AlertDialogParams{
        private CharSequence title;
        private CharSequence message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private float cardCorners = -1.f;
        private boolean cancelable = true;
        private boolean outsideCancelable = true;
        private float dimAmount = -1;
        private float alpha = -1;
        private @ColorInt int lineColor;
        private @ColorInt int positiveTextColor;
        private String checkContent;
        private boolean checkDefault = false;
        private boolean buttonReverse;
        /**
         * The default of 0 is raised to 1 when read back in onCreate.
         */
        private int spanCount;
        private CharSequence[] items;
        private boolean[] checkItems;
        private boolean multiChoice;
        private int checkItem = -1;
        private boolean singleChoice;
        /**
         * When true and items are present, the items appear in the dropdown; otherwise they appear
         * in the grid.
         */
        private boolean spinner;
        private int seekMin;
        private int seekMax;
        private int seekProgress;
        private String seekFormat;
        private TextChangeListener textChangeListener;
        private CharSequence hint;
        /**
         * Default input length limit used by the LengthFilter.
         */
        private int maxLength = 80;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private DialogInterface.OnClickListener itemClickListener;
    }
}
