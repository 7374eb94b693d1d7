/*
 * Shows a wrap-content popup menu with refresh and feedback items, optionally rotated. A tap on
 * either item is passed to the listener given through setListener. After a tap on either of these
 * items the window dismisses itself, whether or not a listener is set.
 */
package com.cmcm.cmgame.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cmcm.cmgame.R;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Package-private and may be null; onClick checks it before each callback.
     */
    OnMoreActionListener listener;

    public interface OnMoreActionListener {
        void onRefresh();

        void onFeedback();
    }

    public MorePopupWindow(Context context) {
        this(context, 0);
    }

    public MorePopupWindow(Context context, int rotate) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_popup_window_more_list, null);
        // The one-argument constructor passes zero, which leaves the inflated view unrotated.
        if (rotate != 0) {
            popupView.setRotation(rotate);
        }
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.findViewById(R.id.cmgame_sdk_item_refresh).setOnClickListener(this);
        popupView.findViewById(R.id.cmgame_sdk_item_feedback).setOnClickListener(this);
        setOutsideTouchable(true);
    }

    public void setListener(OnMoreActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.cmgame_sdk_item_refresh == id) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (R.id.cmgame_sdk_item_feedback == id) {
            if (listener != null) {
                listener.onFeedback();
            }
        }

        dismiss();
    }
}
