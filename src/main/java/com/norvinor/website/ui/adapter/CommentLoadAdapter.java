/*
 * Binds each comment record into a list row: avatar and name open the poster's profile, an
 * optional five-star rating, like and optional dislike buttons, badges, an admin reply and a
 * fold-aware body, and a grid of attached images. Theme and gray colors are read once in the
 * constructor and reused for stars, icons and the "+1" popup. Like and dislike taps go through the
 * same checks before reaching the listeners set by the host. Call setCurrentUserId before rows
 * bind, or the delete icon is matched against 0.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView;
import com.norvinor.website.ui.widget.CustomView.TextPopup;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.Arrays;
import java.util.List;

public class CommentLoadAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    /**
     * 隐藏星级评分
     */
    private boolean hideStars;

    /**
     * 隐藏自己评论的删除按钮
     */
    private boolean hideOwnActions;

    /**
     * 显示踩按钮
     */
    private boolean showDislike;

    /**
     * 主题颜色
     */
    private int likeColor;

    /**
     * 非主题颜色
     */
    private int normalColor;
    /**
     * Activity实例对象
     */
    private final BaseActivity activity;
    /**
     * 评论点赞监听器
     */
    private OnCommentActionListener likeListener;
    /**
     * 踩监听器
     */
    private DislikeClickListener dislikeListener;

    /**
     * 浮动帮助类
     */
    private final TextPopup floatHelper;

    /**
     * Id of the signed-in user; a row shows its delete icon only when the comment's user id equals
     * this value and hideOwnActions is false. It stays 0 until setCurrentUserId is called.
     */
    private long currentUserId;

    /**
     * Gets like taps; entity null with position -1 means the device identifier was invalid, not a
     * real comment.
     */
    public interface OnCommentActionListener {
        void onCommentAction(CommentEntity entity, int position);
    }

    /**
     * Gets dislike taps, with the same null and -1 signal as the like listener.
     */
    public interface DislikeClickListener {
        void onActionClick(CommentEntity entity, int position);

    }

    /**
     * Defaults: stars shown, own delete icon hidden, dislike button hidden.
     */
    public CommentLoadAdapter(@Nullable List<CommentEntity> data, BaseActivity activity) {
        this(data, activity, false, true, false);
    }

    /**
     * The skin color is read here only, so a later change of theme color shows up only in a new
     * adapter.
     */
    public CommentLoadAdapter(@Nullable List<CommentEntity> data, BaseActivity activity, boolean hideStars, boolean hideOwnActions, boolean showDislike) {
        super(R.layout.layout_comment_item, data);
        this.activity = activity;
        floatHelper = new TextPopup(activity);
        likeColor = AppPreferences.getSkinColorValue();
        normalColor = activity.getResources().getColor(R.color.gray_999999);
        this.hideStars = hideStars;
        this.hideOwnActions = hideOwnActions;
        this.showDislike = showDislike;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setOnCommentActionListener(OnCommentActionListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setDislikeClickListener(DislikeClickListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentEntity item) {
        // A null item leaves the recycled row as it was last bound.
        if (item == null) return;
        ImageView iconView = helper.getView(R.id.iv_avatar);
        ImageLoader.loadImageWithPlaceholder(activity, item.getAvatar(), iconView, R.drawable.ic_default_user_icon);
        iconView.setOnClickListener((v) -> UserInfoActivity.startActivity(mContext, item.getUserId()));
        TextView nameView = helper.getView(R.id.tv_name);
        nameView.setOnClickListener((v) -> UserInfoActivity.startActivity(activity, item.getUserId()));

        //星星打分
        LinearLayout llRank = helper.getView(R.id.ll_rank);
        if (hideStars) {
            llRank.setVisibility(View.GONE);
        } else {
            llRank.setVisibility(View.VISIBLE);
            FivePointedStarView star1 = helper.getView(R.id.iv_star_1);
            FivePointedStarView star2 = helper.getView(R.id.iv_star_2);
            FivePointedStarView star3 = helper.getView(R.id.iv_star_3);
            FivePointedStarView star4 = helper.getView(R.id.iv_star_4);
            FivePointedStarView star5 = helper.getView(R.id.iv_star_5);
            // Star N takes the theme color once the rating reaches N: a rating of 3 colors stars 1
            // to 3 and leaves 4 and 5 gray; the fifth needs exactly 5.
            star1.setColor(item.getStars() >= 1 ? likeColor : normalColor);
            star2.setColor(item.getStars() >= 2 ? likeColor : normalColor);
            star3.setColor(item.getStars() >= 3 ? likeColor : normalColor);
            star4.setColor(item.getStars() >= 4 ? likeColor : normalColor);
            star5.setColor(item.getStars() == 5 ? likeColor : normalColor);
        }

        ImageView iconLike = helper.getView(R.id.imageview_like);
        LinearLayout llLike = helper.getView(R.id.ll_like);
        // mutate() gives this row its own drawable state, so the color filter does not tint other
        // uses of the same resource.
        Drawable likeDrawable = activity.getResources().getDrawable(R.drawable.ic_like).mutate();
        if (item.isHasLike()) {
            likeDrawable.setColorFilter(likeColor, PorterDuff.Mode.SRC_IN);
            // A comment the user has liked shows a count of at least 1, even when the server count
            // is 0 or less; the entity is changed in place.
            if (item.getGood() <= 0) {
                item.setGood(1);
            }

        } else {
            likeDrawable.setColorFilter(mContext.getResources().getColor(R.color.image_color), PorterDuff.Mode.SRC_IN);
        }
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_enabled}, likeDrawable);
        sld.addState(new int[]{-android.R.attr.state_selected}, likeDrawable);
        iconLike.setImageDrawable(likeDrawable);
        // A liked comment disables both the row and the icon, so it cannot be liked again from
        // this row.
        llLike.setEnabled(!item.isHasLike());
        iconLike.setEnabled(!item.isHasLike());
        llLike.setOnClickListener((v) -> {
            if (likeListener == null) return;
            // With an invalid device identifier, the listener gets the null, -1 signal and no
            // popup is shown.
            if (AppPreferences.isDeviceIdentifierInvalid()) {
                likeListener.onCommentAction(null, -1);
                return;
            }
            // Both sides are turned into strings before comparing, so a stored serial equal to the
            // comment's user id blocks the like with a toast.
            if (String.valueOf(AppPreferences.getDeviceSerial()).equals(String.valueOf(item.getUserId()))) {
                UiHelper.showStyledToast(activity, "不能赞自己的评论");
                return;
            }
            // The listener is told first; the "+1" popup in the theme color, size 16, then floats
            // above the like icon.
            likeListener.onCommentAction(item, helper.getLayoutPosition());
            floatHelper.setContent("+1", likeColor, 16);
            floatHelper.showAbove(iconLike);

        });

        //踩
        ImageView iconDislike = helper.getView(R.id.imageview_dislike);
        LinearLayout llDislike = helper.getView(R.id.ll_dislike);
        // When dislike is off, both the icon and its container are hidden; when on, it mirrors the
        // like flow without a popup.
        if (showDislike) {
            iconDislike.setVisibility(View.VISIBLE);
            llDislike.setVisibility(View.VISIBLE);
            //踩
            Drawable dislikeDrawable = activity.getResources().getDrawable(R.drawable.ic_like).mutate();
            if (item.isHasDislike()) {
                dislikeDrawable.setColorFilter(likeColor, PorterDuff.Mode.SRC_IN);
                // As with likes, a disliked comment shows a dislike count of at least 1.
                if (item.getDiss() <= 0) {
                    item.setDiss(1);
                }

            } else {
                dislikeDrawable.setColorFilter(mContext.getResources().getColor(R.color.image_color), PorterDuff.Mode.SRC_IN);
            }
            StateListDrawable dislikeSld = new StateListDrawable();
            dislikeSld.addState(new int[]{android.R.attr.state_enabled}, dislikeDrawable);
            dislikeSld.addState(new int[]{-android.R.attr.state_selected}, dislikeDrawable);
            iconDislike.setImageDrawable(dislikeSld);
            iconDislike.setEnabled(!item.isHasDislike());
            llDislike.setEnabled(!item.isHasDislike());
            llDislike.setOnClickListener((v) -> {
                if (dislikeListener == null) return;
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    dislikeListener.onActionClick(null, -1);
                    return;
                }
                if (String.valueOf(AppPreferences.getDeviceSerial()).equals(String.valueOf(item.getUserId()))) {
                    UiHelper.showStyledToast(activity, "不能踩自己的评论");
                    return;
                }
                dislikeListener.onActionClick(item, helper.getLayoutPosition());

            });
        } else {
            iconDislike.setVisibility(View.GONE);
            llDislike.setVisibility(View.GONE);
        }

        // setGone(id, true) shows a view and false hides it. The version and phone blocks show
        // only when they have text, and the content view's clicks and long clicks go to the
        // adapter's child listeners.
        helper.setGone(R.id.iv_fine, item.isFine())
                .setGone(R.id.iv_more, true)
                .setGone(R.id.tv_level, true)
                .setText(R.id.tv_type, item.getPhone())
                .setText(R.id.tv_reply_count, "" + item.getReplyCount())
                .setText(R.id.tv_rank, item.getReferenceVersion())
                .setText(R.id.tv_time_long_press, DeviceUtils2.getSdkVersionName(item.getSdkVersion()))//长按显示设备和系统版本信息
                .setGone(R.id.layout_version, !TextUtils.isEmpty(item.getReferenceVersion()))
                .setGone(R.id.layout_phone, !TextUtils.isEmpty(item.getPhone()))
                .setText(R.id.tv_name, item.getNickname())
                .setText(R.id.tv_like, String.valueOf(item.getGood()))
                .setText(R.id.tv_dislike, String.valueOf(item.getDiss()))
                .setText(R.id.tv_level, "Lv." + item.getLevel()) // 设置等级
                .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(item.getPostDate()))
                .setGone(R.id.iv_delete, hideOwnActions ? false : item.getUserId() == currentUserId)
                .addOnClickListener(R.id.tv_content)
                .addOnLongClickListener(R.id.tv_content);

        //荣耀展示
        String honorNameValue = item.getHonorName();
        // Without an honor name, both the honor text and the role icon are hidden, even if a role
        // icon URL exists.
        if (TextUtils.isEmpty(honorNameValue)) {
            helper.setGone(R.id.tv_honor_name, false)
                    .setGone(R.id.iv_honor_icon, false);
        } else {
            helper.setGone(R.id.tv_honor_name, true)
                    .setText(R.id.tv_honor_name, honorNameValue);
            String roleIcon = item.getRoleIcon();
            if (roleIcon != null && !roleIcon.isEmpty()) {
                helper.setGone(R.id.iv_honor_icon, true);
                ImageLoader.loadImage(activity, roleIcon, (ImageView) helper.getView(R.id.iv_honor_icon));
            } else {
                helper.setGone(R.id.iv_honor_icon, false);
            }
        }

        TextView adminReply = helper.getView(R.id.tv_comment_reply);
        // Newlines become <br/> because Html.fromHtml ignores line breaks; the reply gets a bold
        // admin label and the theme color.
        if (!TextUtils.isEmpty(item.getAdminReply())) {
            adminReply.setVisibility(View.VISIBLE);
            adminReply.setText(Html.fromHtml(String.format("<b>管理员:</b>%s", item.getAdminReply().replace("\n", "<br/>"))));
            adminReply.setTextColor(likeColor);
        } else {
            adminReply.setVisibility(View.GONE);
        }
        CheckOverSizeTextView contentView = helper.getView(R.id.tv_content);
        contentView.setUbbText(item.getContent());
        TextView textView_slide = helper.getView(R.id.fold_textView);
        // Rows are recycled, and the fold callback can fire after this view holder is bound to
        // another item. The tag records the position at bind time so a stale callback changes
        // nothing.
        textView_slide.setTag(helper.getAdapterPosition());
        textView_slide.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        contentView.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineListener() {
            @Override
            public void onFoldChanged(boolean overLine) {
                if ((int) textView_slide.getTag() == helper.getAdapterPosition()) {
                    if (overLine) {
                        textView_slide.setVisibility(View.VISIBLE);
                    } else {
                        textView_slide.setVisibility(View.GONE);
                    }
                }
            }
        });
        ((ImageView) helper.getView(R.id.iv_ban)).setImageResource(R.drawable.ic_upload_photo);
        RecyclerView imagesRecyclerView = helper.getView(R.id.rc_images);

        String images = item.getImagePaths();
        List<String> items = null;
        if (!TextUtils.isEmpty(images)) {
            // split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" gives two paths, and
            // trailing empty pieces are dropped.
            items = Arrays.asList(images.split("\\|"));
        }
        if (items != null && !items.isEmpty()) {
            ImageGridAdapter.Builder config = new ImageGridAdapter.Builder();
            config.setItems(items);
            config.setLocal(false);
            config.setRatio(mContext.getResources().getDimension(R.dimen.dp_5));
            // Up to three columns: 2 images give 2 columns, 5 images give 3.
            config.setColumnCount(Math.min(items.size(), 3));
            config.setHasLoadMore(false);
            config.setHorizontalPadding(0);
            config.setSpacing(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_5));
            config.setVerticalPadding(config.getSpacing());
            config.setRowSpacing(config.getVerticalPadding());
            config.setLimited(true);
            // The cell aspect depends on the count: one image 2:1, two images 8:5, three or more
            // square.
            if (items.size() == 1) {
                config.setAspectRatio(2, 1);
            } else if (items.size() == 2) {
                config.setAspectRatio(8, 5);
            } else {
                config.setAspectRatio(1, 1);
            }
            imagesRecyclerView.setLayoutManager(new GridLayoutManager(mContext, config.getColumnCount()));
            imagesRecyclerView.setAdapter(new ImageGridAdapter(config));
            imagesRecyclerView.setNestedScrollingEnabled(false);
            imagesRecyclerView.setVisibility(View.VISIBLE);
            // Touches on the image grid are passed to the row view, and its result is returned as
            // consumed, so presses on images still reach the row.
            imagesRecyclerView.setOnTouchListener((v, event) -> helper.itemView.onTouchEvent(event));
        } else {
            imagesRecyclerView.setVisibility(View.GONE);
        }

    }
}
