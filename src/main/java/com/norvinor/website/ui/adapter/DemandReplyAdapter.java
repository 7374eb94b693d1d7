/*
 * Binds each reply record to one row of a reply list: avatar, nickname, ID, relative post time,
 * level, optional phone and honor labels, and the reply body. Tapping the avatar or nickname opens
 * the replier's profile. When the reply is addressed to another user, the body is prefixed with a
 * tinted, clickable "@nickname:" that opens that user's profile instead.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;

public class DemandReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    /**
     * Every row uses the same layout; the data list is marked nullable, so a caller may start the
     * adapter without one.
     */
    public DemandReplyAdapter(@Nullable List<ReplyEntity> data) {
        super(R.layout.item_list_demand_reply, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReplyEntity reply) {
        //用户头像
        final ImageView ivAvator = helper.getView(R.id.iv_avatar);
        ImageLoader.loadPlaceholderCroppedImage(mContext, reply.getAvatar(), ivAvator, R.drawable.ic_head);
        // The listener captures this row's reply, so each rebind of a recycled row replaces it and
        // taps open the profile of the reply now shown.
        ivAvator.setOnClickListener(v-> UserInfoActivity.startActivity(mContext,Long.valueOf(reply.getUserId())));
        //用户昵称
        final TextView userNickname=helper.getView(R.id.tv_name);
        userNickname.setText(reply.getNickname());
        userNickname.setOnClickListener(v->UserInfoActivity.startActivity(mContext,Long.valueOf(reply.getUserId())));
        //用户Id
        helper.setText(R.id.tv_id, "ID:" + reply.getUserId())
                //回复时间
                .setText(R.id.tv_time, DateUtils.formatRelativeDate(reply.getPostDate()))
                .setText(R.id.tv_grade, "Lv." + reply.getLevel());
        // The phone text and its icon are hidden or shown together, so a recycled row never keeps
        // the previous reply's value or icon.
        if (TextUtils.isEmpty(reply.getPhone())) {
            helper.setGone(R.id.tv_rank, false)
                    .setGone(R.id.iv_rank,false);
        } else {
            helper.setText(R.id.tv_rank, reply.getPhone())
                    .setGone(R.id.tv_rank, true)
                    .setGone(R.id.iv_rank,true);
        }
        final String honorName = reply.getHonorName();
        // The honor label is shown only when the name is non-empty; otherwise it is hidden so an
        // older value cannot reappear on a recycled row.
        if (TextUtils.isEmpty(honorName)) {
            helper.setGone(R.id.tv_honor_name, false);
        } else {
            helper.setGone(R.id.tv_honor_name, true)
                    .setText(R.id.tv_honor_name, honorName);
        }
        ExpandTextView content = helper.getView(R.id.tv_content);
        // Long presses on the body go to the adapter's item-child long-click listener, which the
        // caller registers.
        helper.addOnLongClickListener(R.id.tv_content);
        Spanned contentSpannable = reply.getContentSpanned(content.getContext());
        // The "@nickname:" prefix is built only when a target nickname exists; otherwise the body
        // is shown as it is.
        if (!StringUtils.isEmpty(reply.getToNickname())) {
            int main =  AppPreferences.getSkinColorValue();
            SpannableStringBuilder mBuilder = new SpannableStringBuilder();
            mBuilder.append("@")
                    .append(reply.getToNickname());
            // Clicks on the span open the target user's profile; the underline is turned off so
            // the name looks like plain colored text.
            mBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserInfoActivity.startActivity(mContext, reply.getToUserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both spans cover only "@" plus the nickname, for example 0 to 4 for "@Ann".
            // Exclusive-exclusive spans do not grow when text is added at their end, so the ":"
            // appended next is neither colored nor clickable.
            mBuilder.setSpan(new ForegroundColorSpan(main), 0, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append(":");
            mBuilder.append(contentSpannable);
            content.setText(mBuilder);
            // Without a link movement method, a TextView does not pass taps to ClickableSpan.
            content.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            content.setText(contentSpannable);

        }
    }

}
