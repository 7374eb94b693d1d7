/*
 * Builds the rows of a choice list for a RecyclerView in one of three styles fixed at
 * construction: radio buttons when singleChoice is set, check boxes when the multiChoice flag
 * (stored as plainText) is set, and otherwise plain text rows separated by dividers.
 * onCreateViewHolder makes an empty vertical LinearLayout, the holder fills it with the views for
 * the chosen style, and onBindViewHolder sets text and state and wires clicks. Selections go back
 * to the caller through DialogInterface listeners, always with a null dialog, and check-box state
 * is written into the caller's checkedStates array.
 */
package com.norvinor.website.ui.widget;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.ui.widget.smooth.SmoothCompoundButton;
import com.norvinor.website.ui.widget.smooth.SmoothRadioButton;

public class ChoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private CharSequence[] items;
    private boolean singleChoice;
    /**
     * Caller's array, read when binding and written in place when a box is toggled; in check-box
     * mode it must be at least as long as items.
     */
    private boolean[] checkedStates;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    public DialogInterface.OnClickListener itemClickListener;
    /**
     * Set from the constructor's multiChoice argument; when true and singleChoice is false, rows
     * are check boxes.
     */
    private boolean plainText;

    /**
     * index is the initially selected row for radio mode, and checkedStates is only read in
     * check-box mode. If both flags are true, rows are radio buttons, since singleChoice is tested
     * first everywhere.
     */
    public ChoiceListAdapter(CharSequence[] items, boolean singleChoice, int index, boolean multiChoice, boolean[] checkedStates) {
        this.items = items;
        this.checkedStates = checkedStates;
        this.plainText = multiChoice;
        this.singleChoice = singleChoice;
        this.selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Row currently checked in radio mode; binding checks only the row whose position equals it,
     * so a value outside 0..count-1 leaves every row unchecked.
     */
    private int selectedIndex;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ChoiceViewHolder holder = (ChoiceViewHolder) viewHolder;
        // Same condition the holder used to decide which child views to create, so each branch
        // touches only the view that is non-null.
        if (singleChoice || plainText) {
            holder.divider.setVisibility(View.GONE);
            holder.checkButton.setText(items[position]);
            if (singleChoice) {
                holder.checkButton.setChecked(selectedIndex == position, false, false);
                holder.checkButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    // Tapping the already selected radio does nothing, so the listener is not
                    // notified again for the same row.
                    if (selectedIndex == holder.getAdapterPosition())
                        return;
                    selectedIndex = holder.getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onClick(null, position);
                    }
                    // Rebinding every row unchecks the previously selected radio; without it the
                    // old row would keep its check until it is rebound.
                    notifyDataSetChanged();
                });
            } else {
                holder.checkButton.setChecked(checkedStates[position], false, false);
                holder.checkButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    // Stores the new state in the caller's array before notifying, so the array is
                    // already up to date when the listener runs.
                    checkedStates[holder.getAdapterPosition()] = isChecked;
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(null, position, isChecked);
                    }
                });
            }

        } else {
            // Text rows get a divider above every row except the first, so lines appear only
            // between items.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.textView.setText(items[position]);
            holder.textView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onClick(null, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // viewType is ignored: every row starts as the same empty vertical container, and the
        // holder adds its children.
        LinearLayout view = new LinearLayout(viewGroup.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setOrientation(LinearLayout.VERTICAL);
        return new ChoiceViewHolder(view);
    }

    /**
     * Adds the divider first so it sits above the row's content; only one of checkButton and
     * textView is created, and the other stays null.
     */
    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private SmoothCompoundButton checkButton;
        private TextView textView;
        private View divider;

        ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView instanceof ViewGroup) {
                divider = new View(itemView.getContext());
                divider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.line_color));
                ((ViewGroup) itemView).addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.divider_height));
                int textColor = ContextCompat.getColor(itemView.getContext(), R.color.text_color_primary);
                int textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_dialog);
                // Every content view gets this fixed height from resources and the full width of
                // the row.
                int height = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.text_height_normal);
                if (plainText || singleChoice) {
                    int dotColor = ContextCompat.getColor(itemView.getContext(), R.color.text_color_primary);
                    // Button colors come from the skin color in AppPreferences, read when the
                    // holder is created, so rows built earlier keep the color they were made with.
                    int skinColor = AppPreferences.getSkinColorValue();
                    if (singleChoice) {
                        checkButton = new SmoothRadioButton(itemView.getContext(), skinColor, dotColor);
                    } else {
                        checkButton = new SmoothCheckBox(itemView.getContext(), skinColor, dotColor);
                    }
                    checkButton.setTextColor(textColor);
                    checkButton.setEnabled(true);
                    checkButton.setFocusable(true);
                    checkButton.setClickable(true);
                    checkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    checkButton.setMaxLines(1);
                    checkButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    ((ViewGroup) itemView).addView(checkButton, ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    textView = new TextView(itemView.getContext());
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textView.setMaxLines(1);
                    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    ((ViewGroup) itemView).addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
            }
        }
    }

    /**
     * Click handlers read the listener fields when they fire, so a listener set after rows are
     * bound is still used.
     */
    public void setOnMultiChoiceClickListener(DialogInterface.OnMultiChoiceClickListener listener) {
        this.multiChoiceListener = listener;
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
        this.itemClickListener = listener;
    }
}
