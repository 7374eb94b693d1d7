/*
 * Binds each comment reply row. Each row shows the avatar, nickname, honor role, ID, time, level
 * and an optional rank, and the avatar and nickname open the author's profile. The content is the
 * reply's spanned text, prefixed with a colored, clickable "@nickname:" when the reply targets
 * another user. Taps on the content that are not on a link go to a listener set through
 * setChildClickListener. That listener gets the data index with header rows removed, while long
 * clicks on the content use the base adapter's child-click registration.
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
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;

/**
 * 评论列表适配器
 */
public class ReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    /**
     * Kept apart from the base adapter's own child listener and called only from the content
     * view's other-click callback. It stays null until setChildClickListener is called, and then
     * content taps do nothing.
     */
    private OnItemChildClickListener childClickListener ;

    public ReplyAdapter(@Nullable List<ReplyEntity> data) {
        super(R.layout.adapter_reply_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReplyEntity reply) {
        ImageView ivLogo=helper.getView(R.id.iv_logo);

        ImageLoader.loadPlaceholderCroppedImage(mContext,reply.getAvatar(),ivLogo,R.drawable.ic_default_avatar);

        // The user id is stored as a string and parsed to a long for the profile screen, both here
        // and on the nickname.
        ivLogo.setOnClickListener(v -> UserInfoActivity.startActivity(mContext,Long.parseLong(reply.getUserId())));

        TextView tv_name=helper.getView(R.id.tv_name);
        tv_name.setText(reply.getNickname());
        tv_name.setOnClickListener(v -> UserInfoActivity.startActivity(mContext,Long.parseLong(reply.getUserId())));

        String honorName = reply.getHonorName();
        // The role icon depends on the honor name: with no honor name both role views are removed,
        // and with a name the icon shows only if a role icon URL is present too.
        if (TextUtils.isEmpty(honorName)) {
          helper.setGone(R.id.tv_role, false)
              .setGone(R.id.iv_role, false);
        } else {
          helper.setGone(R.id.tv_role, true)
              .setText(R.id.tv_role, honorName);
          String roleIcon = reply.getRoleIcon();
          if (TextUtils.isEmpty(roleIcon)) {
            helper.setGone(R.id.iv_role, false);
          } else {
            helper.setGone(R.id.iv_role, true);
            ImageLoader.loadImageOrHide(mContext, roleIcon,
                (ImageView) helper.getView(R.id.iv_role));
          }
        }
        // tv_time comes from a different R class than the other ids in this row.
        helper.setText(R.id.tv_userId, "ID:"+reply.getUserId())
            .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(reply.getPostDate()))
            .setText(R.id.iv_level, "Lv." + reply.getLevel());

        // The phone value is what fills the rank text, and both rank views are shown or removed
        // together.
        if (TextUtils.isEmpty(reply.getPhone())) {
          helper.setGone(R.id.tv_rank, false)
              .setGone(R.id.iv_rank, false);
        } else {
          helper.setText(R.id.tv_rank, reply.getPhone())
              .setGone(R.id.tv_rank, true)
              .setGone(R.id.iv_rank, true);
        }


        ExpandTextView tv_content=helper.getView(R.id.etv_content);
        // Long presses on the content go through the base adapter's child long-click mechanism,
        // separate from the short-tap listener below.
        helper.addOnLongClickListener(R.id.etv_content);

        Spanned contentSpanned = reply.getContentSpanned(tv_content.getContext());

        // For target nickname "Bob" the prefix is "@Bob", whose spans cover indices 0 to 4. The
        // ":" and the content are appended after the spans are set, and because the spans are
        // exclusive at both ends they do not stretch over the appended text. The target id is
        // passed to the profile screen as is, unlike the parsed author id.
        if(!StringUtils.isEmpty(reply.getToNickname())){

            int color = AppPreferences.getSkinColorValue();
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("@").append(reply.getToNickname());

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserInfoActivity.startActivity(mContext,reply.getToUserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去掉下划线
                }
            }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(":");
            builder.append(contentSpanned);
            tv_content.setText(builder);
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the
            // "@nickname" prefix would not respond.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            tv_content.setText(contentSpanned);
        }

        tv_content.setOtherOnClickListener(view -> {
            if (childClickListener != null) {
                // A position of -1 means the holder is no longer bound to an adapter position, so
                // the tap is dropped. Otherwise header rows are subtracted to get the data index:
                // position 3 with one header gives 2.
                int adapterPosition = helper.getAdapterPosition();
                if (adapterPosition == -1) return;
                int childPosition = adapterPosition - getHeaderLayoutCount();
                childClickListener.onItemChildClick(ReplyAdapter.this, view, childPosition);
            }
        });
    }

    public void setChildClickListener(OnItemChildClickListener clickListener) {
        this.childClickListener = clickListener;
    }

}
