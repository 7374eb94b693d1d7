/*
 * Shows each reply as one line of text: the author's nickname in the skin color, a colon, then the
 * reply content styled by the entity itself. The constructor is package-private, so instances are
 * created from inside this package.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;

public class TopicCommentReplyListAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {
    private final BaseActivity activity;

    TopicCommentReplyListAdapter(@Nullable List<ReplyEntity> data, BaseActivity activity) {
        super(R.layout.comment_reply_list_reply_item_layout, data);
        this.activity = activity;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, ReplyEntity item) {
        if (item == null) {
            return;
        }
        // 昵称
        CheckOverSizeTextView my_reply_content = helper.getView(R.id.my_reply_content);
        String nickname = item.getNickname();
        // The color span is set before ":" and the content are appended. Its end is the nickname's
        // length at that moment, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards from
        // taking on the color.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(nickname);
        spannableString.setSpan(new ForegroundColorSpan(AppPreferences.getSkinColorValue()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(":");
        // The content is built with the text view's own context, so the styled text is created for
        // the view that shows it.
        spannableString.append(item.getContentSpanned(my_reply_content.getContext()));
        my_reply_content.setText(spannableString);
    }
}
