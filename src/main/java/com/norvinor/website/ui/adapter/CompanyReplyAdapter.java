/*
 * Binds reply records into rows: avatar and name open the poster's profile, an optional honor
 * badge, user id, level and time, and the phone text when present. When the reply targets another
 * user, the content is prefixed with a themed, clickable "@nickname:" that opens that user's
 * profile. Taps on the content view go to the adapter's child-click listener, with the position
 * adjusted for headers.
 */
package com.norvinor.website.ui.adapter;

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
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

public class CompanyReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    private OnItemChildClickListener childClickListener;

    public CompanyReplyAdapter() {
        super(R.layout.layout_company_reply_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyEntity item) {

        ImageView imageView = helper.getView(R.id.iv_avatar);
        ImageLoader.loadImageWithPlaceholder(mContext,item.getAvatar(),imageView,R.drawable.ic_default_user_icon);
        // The user id is stored as text and is parsed to a long only when the avatar or name is
        // tapped.
        imageView.setOnClickListener((v)-> UserInfoActivity.startActivity(mContext,Long.parseLong(item.getUserId())));

        TextView nameView = helper.getView(R.id.tv_name);
        nameView.setText(item.getNickname());
        nameView.setOnClickListener((v)-> UserInfoActivity.startActivity(mContext,Long.parseLong(item.getUserId())));

        String honorNameValue = item.getHonorName();
        if (TextUtils.isEmpty(honorNameValue)) {
            helper.setGone(R.id.tv_honor_name, false)
                    .setGone(R.id.iv_honor_icon, false);
        } else {
            helper.setGone(R.id.tv_honor_name, true)
                    .setText(R.id.tv_honor_name, honorNameValue);
            String roleIcon = item.getRoleIcon();
            if (TextUtils.isEmpty(roleIcon)) {
                helper.setGone(R.id.iv_honor_icon, false);
            } else {
                helper.setGone(R.id.iv_honor_icon, true);
                ImageLoader.loadImage(mContext,roleIcon, (ImageView) helper.getView(R.id.iv_honor_icon));
            }
        }

        helper.setText(R.id.tv_userid,"ID:"+item.getUserId())
                .setText(com.leto.game.fcm.R.id.tv_time,DateUtils.formatRelativeDate(item.getPostDate()))
                .setText(R.id.tv_level, "Lv." + item.getLevel()); // 设置等级
        // The phone text and its long-press block are shown or hidden together.
        if(TextUtils.isEmpty(item.getPhone())){
            helper.setGone(R.id.tv_rank, false)
                    .setGone(R.id.ll_time_long_press_show, false);
        }else{
            helper.setText(R.id.tv_rank,item.getPhone())
                    .setGone(R.id.tv_rank, true)
                    .setGone(R.id.ll_time_long_press_show, true);
        }

        ExpandTextView contentView = helper.getView(R.id.tv_content);
        helper.addOnClickListener(R.id.tv_content);
        helper.addOnLongClickListener(R.id.tv_content);
        Spanned spanned = item.getContentSpanned(contentView.getContext());
        // The spans are set before ":" is appended, so only "@nickname" is clickable and colored,
        // e.g. "@Ann:hello" styles just "@Ann".
        if (!StringUtils.isEmpty(item.getToNickname())) {
            int themeColor = AppPreferences.getSkinColorValue();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("@").append(item.getToNickname());
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserInfoActivity.startActivity(mContext, item.getToUserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Turns off the default underline of the clickable span; the color comes from
                    // the ForegroundColorSpan.
                    ds.setUnderlineText(false);
                }
            }, 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(themeColor), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(":");
            builder.append(spanned);
            contentView.setText(builder);
            // ClickableSpan receives taps only through LinkMovementMethod.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setText(spanned);
        }
        // Plain taps outside the link reach the child-click listener, which gets the data index
        // rather than the raw adapter position.
        contentView.setOtherOnClickListener((v) -> {
            OnItemChildClickListener childClickListener = getOnItemChildClickListener();
            if (childClickListener != null) {
                int position = helper.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION: the row is being removed or laid out, so the tap
                // is dropped.
                if (position == -1) {
                    return;
                }
                position -= getHeaderLayoutCount();
                childClickListener.onItemChildClick(this, v, position);
            }
        });
    }



}
