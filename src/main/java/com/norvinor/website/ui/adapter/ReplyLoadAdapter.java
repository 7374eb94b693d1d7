/*
 * Binds each ReplyEntity to an item_recycler_reply row. The row shows the avatar, nickname,
 * relative post time, level, optional rank and honour badges, and the reply text. The avatar and
 * the nickname both open the author's profile. When the reply targets another user, the text is
 * prefixed with a clickable, skin-coloured "@nickname:" that opens that user's profile.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.text.Spannable;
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

import com.norvinor.website.R;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ReplyLoadAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    public ReplyLoadAdapter(@Nullable List<ReplyEntity> data) {
        super(R.layout.item_recycler_reply, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyEntity item) {
        ImageView imageView = helper.getView(R.id.iv_avatar);
        ImageLoader.loadPlaceholderCroppedImage(mContext, item.getAvatar(), imageView, R.drawable.ic_newhand);
        // getUserId is a string, so it is parsed to a long when tapped rather than when bound.
        imageView.setOnClickListener(v -> UserInfoActivity.startActivity(mContext, Long.parseLong(item.getUserId())));
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getNickname());
        tvName.setOnClickListener(v -> UserInfoActivity.startActivity(mContext, Long.parseLong(item.getUserId())));
        // Long-presses on tv_content are routed to the adapter's child long-click listener, not
        // handled here.
        helper.setText(R.id.tv_time, DateUtils.formatRelativeDate(item.getPostDate()))
                .setText(R.id.tv_lv, "Lv." + item.getLevel())
                .addOnLongClickListener(R.id.tv_content);
        // Each branch sets the visibility explicitly, because recycled holders keep the state of
        // the previous row. setGone with false hides the view and with true shows it.
        if (TextUtils.isEmpty(item.getPhone())) {
            helper.setGone(R.id.tv_rank, false)
                    .setGone(R.id.iv_rank, false);
        } else {
            helper.setText(R.id.tv_rank, item.getPhone())
                    .setGone(R.id.tv_rank, true)
                    .setGone(R.id.iv_rank, true);
        }

        String honorName = item.getHonorName();
        if (TextUtils.isEmpty(honorName)) {
            helper.setGone(R.id.tv_honor, false);
        } else {
            helper.setGone(R.id.tv_honor, true)
                    .setText(R.id.tv_honor, honorName);
        }
        ExpandTextView expandTextView = helper.getView(R.id.tv_content);

        // The converted content needs the view's Context, and both branches below reuse it.
        Spanned contentSpanned = item.getContentSpanned(expandTextView.getContext());
        // Example: toNickname "Ann" builds "@Ann" and covers 0 to 4 with both spans, then appends
        // ":". Because the spans are EXCLUSIVE_EXCLUSIVE, the colon and the content after them are
        // neither coloured nor clickable.
        if (!StringUtils.isEmpty(item.getToNickname())) {
            int skinColor = AppPreferences.getSkinColorValue();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("@").append(item.getToNickname());
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    UserInfoActivity.startActivity(mContext, item.getToUserId().longValue());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the mention coloured but without the default link underline.
                    ds.setUnderlineText(false);
                }
            }, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(skinColor), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(":");
            sb.append(contentSpanned);
            expandTextView.setText(sb);
            // Without LinkMovementMethod, the ClickableSpan would never receive taps.
            expandTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            expandTextView.setText(contentSpanned);
        }
    }
}
