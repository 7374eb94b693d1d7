/*
 * Lists saved drafts with a title, a plain-text preview and a relative time, plus a checkbox that
 * appears only in edit mode. The check state lives on each draft entity, so ticks survive view
 * recycling. Switching edit mode rebinds every row. Each checkbox tap also goes to one click
 * listener that the host sets.
 */
package com.norvinor.website.ui.adapter;

import android.view.View;

import com.norvinor.website.data.entity.TopicDraftEntity;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinalwb.are.handler.UbbDocument;
import com.leto.game.fcm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 草稿箱的adapter
 */

public class TopicDraftAdapter extends BaseQuickAdapter<TopicDraftEntity, BaseViewHolder> {
    private boolean editMode;
    private View.OnClickListener itemClickListener;

    /**
     * The draft's time in milliseconds is formatted into this pattern first, because
     * DateUtils.formatRelativeDate takes a date string.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    public TopicDraftAdapter() {
        super(R.layout.recycler_item_draft);
    }

    public void setItemClickListener(View.OnClickListener arrowDraftItemClickListener) {
        this.itemClickListener = arrowDraftItemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so every checkbox container shows or hides at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, final TopicDraftEntity draft) {
        //checkbox
        final SmoothCheckBox checkBox = holder.getView(R.id.scb);
        checkBox.setChecked(draft.isChecked());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is flipped first and the box is then set from it, so the model and
                // the view stay in step for later rebinds.
                draft.setChecked(!draft.isChecked());
                checkBox.setChecked(draft.isChecked());
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        holder.getView(R.id.fl_topic_draft_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps anywhere in the checkbox container act like a tap on the box itself.
                checkBox.performClick();
            }
        });

        String title = draft.getTitle().isEmpty() ? "[暂无标题]" : draft.getTitle();
        String content = new UbbDocument(mContext,draft.getContent()).getPlainText();
        // An empty preview has two cases. Empty raw content shows "[暂无内容]". Raw content that
        // yields no plain text shows "[暂无文字内容]".
        if(content.isEmpty()){
            if(draft.getContent().isEmpty()) {
                content = "[暂无内容]";
            }
            else {
                content = "[暂无文字内容]";
            }
        }

        holder.setText(R.id.tv_title, title)
                .setText(R.id.iv_comment_content, content)
                .setGone(R.id.fl_topic_draft_checkbox, editMode)
                .setText(R.id.tv_time, DateUtils.formatRelativeDate(dateFormat.format(new Date(draft.getTime()))));
    }
}
