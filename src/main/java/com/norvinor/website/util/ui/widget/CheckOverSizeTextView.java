/*
 * Extends a rich text view so that folding changes and clicks on embedded spans become app
 * actions. All three constructors chain to the last one, which installs two listeners. Fold
 * changes reach an OverLineListener only when they differ from the last state it was given. Span
 * clicks are routed by item type to a user page, a comment detail page or a generic jump.
 * Truncation is set to END, and the overridden setEllipsize then uses "..." as the ellipsis text.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.util.AppJumper;
import com.norvinor.website.util.dialog.UiHelper;
import com.chinalwb.are.RichTextView;
import com.chinalwb.are.model.JumpItem;
import com.chinalwb.are.model.TopicCommentItem;
import com.chinalwb.are.model.UserItem;

public class CheckOverSizeTextView extends RichTextView {

    /**
     * Receives fold changes only, never the same value twice in a row.
     */
    public interface OverLineListener {
        void onFoldChanged(boolean isFold);
    }

    public CheckOverSizeTextView(Context context) {
        this(context, null);
    }

    public CheckOverSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckOverSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        setEllipsize(TextUtils.TruncateAt.END);
        // With no listener set, the event is dropped and folded is left unchanged. Because folded
        // starts false, an initial unfolded report is not forwarded.
        setOnTextFoldChangedListener(isFold -> {
            if (overLineListener == null)
                return;
            LogUtil.d(CheckOverSizeTextView.class + ";isFold=" + isFold);
            if (folded == isFold)
                return;
            folded = isFold;
            overLineListener.onFoldChanged(isFold);
        });
        setOnSpanClickListener(item -> {
            if (item instanceof UserItem) {
                UserInfoActivity.startActivity(getContext(), ((UserItem) item).getId());
            } else if (item instanceof TopicCommentItem) {
                TopicCommentItem topicCommentItem = (TopicCommentItem) item;
                // Only positive comment ids open the detail page, and the floor number is narrowed
                // to int for the intent. A zero or negative id shows a toast instead.
                if (topicCommentItem.getCommentId() > 0) {
                    getContext().startActivity(CommentDetailActivity.getStartIntent(getContext(), topicCommentItem.getCommentId(), (int) topicCommentItem.getFloorNumber()));
                } else {
                    UiHelper.showStyledToast(getContext(), "未获取到楼层编号");
                }
            } else if (item instanceof JumpItem) {
                JumpItem jumpItem = (JumpItem) item;
                AppJumper.JumpCompanion.navigate(getContext(), jumpItem.getJumpType(), jumpItem.getJumpId());
            }
        });
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
        // Other truncation modes keep the default ellipsis text.
        if (where == TextUtils.TruncateAt.END) {
            setEllipsizeCharSequence("...");
        }
    }

    private OverLineListener overLineListener;

    public void setOnOverLineChangedListener(OverLineListener listener) {
        this.overLineListener = listener;
    }

    /**
     * Last fold state forwarded to overLineListener; it is compared with each new report so that
     * repeated values are dropped.
     */
    private boolean folded = false;

}
