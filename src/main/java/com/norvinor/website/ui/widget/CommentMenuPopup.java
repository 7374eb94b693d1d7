/*
 * A small popup menu of four text rows; tapping any row closes it and hands the tapped view and
 * its visible text to a single listener. It is sized to 120dp wide with wrap-content height and
 * placed by showAtAnchor flush with the right screen edge, below the anchor or above it when the
 * room below is too small. The transparent background leaves the look to the inflated layout.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.screen.ScreenUtil;
import com.leto.game.fcm.R;

public class CommentMenuPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private TextView firstItem;
    private TextView secondItem;
    private TextView thirdItem;
    private TextView commentItem;
    private View contentView;
    /**
     * May stay null; taps then only dismiss the menu.
     */
    private OnItemClickListener listener;

    public CommentMenuPopup(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        contentView = View.inflate(context, R.layout.pop_comment_menu, null);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(context, 120f));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        firstItem = contentView.findViewById(R.id.tv_first_item);
        firstItem.setOnClickListener(this);

        secondItem = contentView.findViewById(R.id.tv_second_item);
        secondItem.setOnClickListener(this);

        thirdItem = contentView.findViewById(R.id.tv_third_item);
        thirdItem.setOnClickListener(this);

        commentItem = contentView.findViewById(R.id.tv_comment);
        commentItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the menu whether or not a listener is set.
        dismiss();
        if (listener != null) {
            // The row's displayed text serves as the item key; the cast holds because only the
            // four TextView rows use this listener.
            listener.onItemClick(v, ((TextView) v).getText().toString());
        }
    }

    public void showAtAnchor(View anchor) {
        int[] position = calculatePosition(anchor, contentView);
        showAtLocation(anchor, Gravity.TOP | Gravity.START, position[0], position[1]);
    }

    // Right-aligned to the screen; placed above the anchor when there is not enough room below it
    private static int[] calculatePosition(View anchor, View pop) {
        int[] position = new int[2];
        int[] anchorXy = new int[2];
        anchor.getLocationOnScreen(anchorXy);
        int anchorHeight = anchor.getHeight();
        // Holds the anchor's top y; its height is added in the comparison below.
        int anchorBottom = anchorXy[1];
        int displayHeight = ScreenUtil.getScreenHeight(anchor.getContext());
        int displayWidth = ScreenUtil.getScreenWidth(anchor.getContext());
        // Zero specs are UNSPECIFIED, giving the content's natural size before the popup is shown.
        pop.measure(0, 0);
        int popHeight = pop.getMeasuredHeight();
        int popWidth = pop.getMeasuredWidth();
        // Example: screen 1920 high, anchor top 1700 and 80 high, menu 300 high: 1920 - 1700 - 80
        // = 140 < 300, so y = 1700 - 300 = 1400, above the anchor.
        boolean belowNotEnough = displayHeight - anchorBottom - anchorHeight < popHeight;
        if (belowNotEnough) {
            position[0] = displayWidth - popWidth;
            position[1] = anchorXy[1] - popHeight;
        } else {
            position[0] = displayWidth - popWidth;
            position[1] = anchorXy[1] + anchorHeight;
        }
        return position;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String title);
    }
}
