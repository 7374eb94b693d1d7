/*
 * Binds each comment of a post into a list row, filling in the avatar, name, floor label,
 * counters, rich text, an image grid and a nested list of replies. Like and dislike taps are
 * checked here first and then handed to listeners that the host sets, so the host does the real
 * request and refreshes the list. The theme color is read once when the adapter is built.
 * currentUserId decides which rows show the delete control. Each bind builds fresh icon drawables,
 * an image grid adapter and a reply adapter for the row, because views are recycled.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.UserInfoActivity;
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

/**
 * 帖子的评论列表的Adapter
 */

public class TopicCommentListAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {
    /**
     * The host activity is the context for image loading, resources, toasts and starting the user
     * page; it also anchors the floating "+1" popup.
     */
    private final BaseActivity activity;
    /**
     * One shared popup is reused for every row's "+1" effect.
     */
    private final TextPopup floatTextAnimator;
    /**
     * This is the skin color, read once in the constructor, so a skin change made later shows only
     * after a new adapter is built.
     */
    private int themeColor;

    /**
     * The listener only receives the tap; updating the count and redrawing the row is left to the
     * host.
     */
    public void setOnLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnDislikeListener(DislikeListener likeListener) {
        this.dislikeListener = likeListener;
    }

    private LikeListener likeListener;
    private DislikeListener dislikeListener;
    /**
     * This stays 0 until setCurrentUserId is called, and it is compared with each comment's user
     * id to show the delete control.
     */
    private long currentUserId;

    /**
     * A null entity with position -1 means the device identifier was invalid, not a real comment,
     * so implementations must check for null.
     */
    public interface LikeListener {
        void onAction(CommentEntity commentEntity, int position);
    }

    public interface DislikeListener {
        void onAction(CommentEntity commentEntity, int position);
    }

    public TopicCommentListAdapter(@Nullable List<CommentEntity> data, BaseActivity activity) {
        super(R.layout.topic_comment_list_item_layout, data);
        this.activity = activity;
        floatTextAnimator = new TextPopup(activity);
        this.themeColor = AppPreferences.getSkinColorValue();
    }

    @Override
    protected void convert(BaseViewHolder helper, final CommentEntity item) {
        if (item == null) {
            return;
        }
        // With this library, setGone shows the view when the flag is true and hides it otherwise.
        // So the new-comment header is hidden on the row whose item is first in the data list
        // (indexOf matches by equals) and shown on every other row.
        helper.setGone(R.id.ll_new_topic_comment, getData().indexOf(item) != 0);
        // 头像和昵称点击跳转用户主页
        ImageView avatarView = (ImageView) helper.getView(R.id.avatarImageView);
        ImageLoader.loadImageWithPlaceholder(activity, item.getAvatar(), avatarView, R.drawable.ic_avatar_placeholder);
        // One listener is shared by the avatar and the nickname, so both open the author's user
        // page.
        View.OnClickListener userClickListener = v -> UserInfoActivity.startActivity(activity, item.getUserId());
        avatarView.setOnClickListener(userClickListener);
        helper.getView(R.id.tv_name).setOnClickListener(userClickListener);
        ImageView like_image = (ImageView) helper.getView(R.id.iv_like);
        LinearLayout like_layout = (LinearLayout) helper.getView(R.id.ll_like);
        // find your image in drawables
        Drawable up = activity.getResources().getDrawable(R.drawable.up).mutate();
        if (item.isHasLike()) {
            // Set your color
            up.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            // This keeps the count consistent with the liked state. For example, a liked comment
            // that reports good = 0 is changed to 1 on the entity itself, so it shows "1".
            if (item.getGood() <= 0)
                item.setGood(1);
        } else {
            // Set your color
            up.setColorFilter(activity.getResources().getColor(R.color.grey1), PorterDuff.Mode.SRC_IN);
        }
        StateListDrawable uplike = new StateListDrawable();
        uplike.addState(new int[]{android.R.attr.state_enabled}, up);
        uplike.addState(new int[]{-android.R.attr.state_selected}, up);
        like_image.setImageDrawable(up);
        // Once liked, the button is disabled so it cannot be liked again.
        like_layout.setEnabled(!item.isHasLike());
        like_image.setEnabled(!item.isHasLike());
        like_layout.setOnClickListener(v -> {
            if (likeListener == null) {
                return;
            }
            // An invalid device identifier sends the sentinel (null, -1) to the listener instead
            // of the comment, and the popup is not shown.
            if (AppPreferences.isDeviceIdentifierInvalid()) {
                likeListener.onAction(null, -1);
                return;
            }
            // Both sides go through String.valueOf, so the match is a text comparison of the
            // device serial against the comment's user id. When they match, the user gets a toast
            // and no callback.
            if (String.valueOf(AppPreferences.getDeviceSerial()).equals(String.valueOf(item.getUserId()))) {
                UiHelper.showStyledToast(activity,"不能赞自己的评论");
                return;
            }
            // getLayoutPosition is read at tap time, not at bind time, so the position the host
            // receives is current even after the row has moved.
            likeListener.onAction(item, helper.getLayoutPosition());

            // 浮动动画
            floatTextAnimator.setContent("+1", themeColor, 16);
            // The "+1" popup appears above the icon right after the callback, whatever the result
            // of the host's request.
            floatTextAnimator.showAbove(like_image);
        });
        ImageView dislike_image = helper.getView(R.id.iv_dislike);
        LinearLayout like_dislayout = helper.getView(R.id.ll_dislike);
        dislike_image.setVisibility(View.VISIBLE);
        like_dislayout.setVisibility(View.VISIBLE);
        // The dislike icon reuses the "up" drawable and is turned upside down by the 180-degree
        // rotation on the next line; mutate() keeps its tint apart from the like icon and from
        // other rows.
        Drawable down = activity.getResources().getDrawable(R.drawable.up).mutate();
        dislike_image.setRotation(180f);
        if (item.isHasDislike()) {
            // Set your color
            down.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            // Same rule as for likes: a disliked comment with diss <= 0 shows 1.
            if (item.getDiss() <= 0)
                item.setDiss(1);
        } else {
            // Set your color
            down.setColorFilter(activity.getResources().getColor(R.color.grey1), PorterDuff.Mode.SRC_IN);
        }
        StateListDrawable downlike = new StateListDrawable();
        downlike.addState(new int[]{android.R.attr.state_enabled}, down);
        downlike.addState(new int[]{-android.R.attr.state_selected}, down);
        dislike_image.setImageDrawable(downlike);
        dislike_image.setEnabled(!item.isHasDislike());
        like_dislayout.setEnabled(!item.isHasDislike());

        // This runs the same device and self checks as the like handler, but with no popup.
        like_dislayout.setOnClickListener(v -> {
            if (dislikeListener == null) {
                return;
            }
            if (AppPreferences.isDeviceIdentifierInvalid()) {
                dislikeListener.onAction(null, -1);
                return;
            }
            if (String.valueOf(AppPreferences.getDeviceSerial()).equals(String.valueOf(item.getUserId()))) {
                UiHelper.showStyledToast(activity,"不能踩自己的评论");
                return;
            }
            dislikeListener.onAction(item, helper.getLayoutPosition());
        });

        // A floor that fails to parse falls back to 1. The chain below maps floor 1, 2 and 3 to
        // the labels "沙发", "板凳" and "地板", and any other number n to n + "楼". For example, "7"
        // becomes "7楼", and "abc" shows "沙发" after printing the stack trace.
        int floorInt = 1;
        try {
            floorInt = Integer.parseInt(item.getFloor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 评论列表
        helper
                .setGone(R.id.iv_fine_, item.isFine())// 是否加精了
                .setText(R.id.tv_floor, floorInt == 1 ? "沙发" : (floorInt == 2 ? "板凳" : (floorInt == 3 ? "地板" : (floorInt + "楼")))) // 楼层
                .setGone(R.id.rl_level, true)
                .setGone(R.id.my_level, true)
                .setText(R.id.tv_reply, "" + item.getReplyCount())// 设置回复数
                .setText(R.id.tv_sdk, DeviceUtils2.formatSdkVersion(item.getSdkVersion()))// 系统版本
                .setText(R.id.tv_name, item.getNickname())// 昵称
                .setText(R.id.tv_like, String.valueOf(item.getGood()))// 点赞
                .setText(R.id.tv_dislike, String.valueOf(item.getDiss()))// 点踩
                .setText(R.id.my_level,"Lv." + item.getLevel())// 等级
                .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(item.getPostDate()))// 设置时间
                .setGone(R.id.my_delete, item.getUserId() == currentUserId)// 设置删除自己是否可见
                .addOnClickListener(R.id.iv_comment_content)
                .addOnLongClickListener(R.id.iv_comment_content);

        // 名称
        String name = item.getHonorName();
        // With no honor name, both the name label and the role icon are hidden. The icon can only
        // show when a name is present and the icon URL is not empty.
        if (TextUtils.isEmpty(name)) {
            helper
                    .setGone(R.id.my_level_name, false)
                    .setGone(R.id.img_group, false);
        } else {
            helper
                    .setGone(R.id.my_level_name, true)
                    .setText(R.id.my_level_name, name); // 名称
            String roleIcon = item.getRoleIcon();
            if (roleIcon != null && !roleIcon.isEmpty()) {
                helper.setGone(R.id.img_group, true);
                ImageLoader.loadImageOrHide(activity, roleIcon, helper.getView(R.id.img_group));
            } else {
                helper.setGone(R.id.img_group, false);
            }
        }

        // 展开全文
        TextView tv_expendOfClose = (TextView) helper.getView(R.id.tv_expendOfClose);
        // The adapter position is stored on the view as a tag. The overflow callback can then
        // compare it with the holder's current position and ignore results that belong to an
        // earlier binding of this recycled view.
        tv_expendOfClose.setTag(helper.getAdapterPosition());
        tv_expendOfClose.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        // 内容
        CheckOverSizeTextView contentText = helper.getView(R.id.iv_comment_content);
        contentText.setOnOverLineChangedListener(isOverLine -> {
            // Results for another row are dropped. Otherwise the "expand" link reflects whether
            // the content overflows its line limit.
            if ((int) (tv_expendOfClose.getTag()) != helper.getAdapterPosition()) return;
            if (isOverLine) {
                tv_expendOfClose.setVisibility(View.VISIBLE);
            } else {
                tv_expendOfClose.setVisibility(View.GONE);
            }
        });
        contentText.setUbbText(item.getContent());

        RecyclerView recyclerView = helper.getView(R.id.rl_images);
        // 预览图
        List<String> imagesList = null;
        // 图片列表
        String images = item.getImagePaths();
        if (!TextUtils.isEmpty(images)) {
            // The image paths are one string joined by "|". The pipe is escaped because split
            // takes a regex; for example, "a.jpg|b.jpg" gives 2 entries. The empty check before it
            // stops an empty string from turning into a one-element list.
            imagesList = Arrays.asList(images.split("\\|"));
        }
        if (imagesList == null || imagesList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            ImageGridAdapter.Builder builder = new ImageGridAdapter.Builder();
            builder.setItems(imagesList);
            builder.setLocal(false);
            builder.setRatio(activity.getResources().getDimension(R.dimen.toolbar_height));
            // There are at most 3 columns: 2 images give 2 columns, and 5 images give 3 columns
            // laid out in 2 rows.
            builder.setColumnCount(Math.min(imagesList.size(), 3));
            builder.setHasLoadMore(false);
            builder.setHorizontalPadding(0);
            builder.setSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            // The vertical padding and the row spacing both copy the spacing value set just above.
            builder.setVerticalPadding(builder.getSpacing());
            builder.setRowSpacing(builder.getVerticalPadding());
            builder.setLimited(true);
            // The cell shape depends on the count: 1 image is 2:1, 2 images are 8:5, and 3 or more
            // are square.
            if (imagesList.size() == 1) {
                builder.setAspectRatio(2, 1);
            }
            else if (imagesList.size() == 2) {
                builder.setAspectRatio(8, 5);
            }
            else {
                builder.setAspectRatio(1, 1);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(activity, builder.getColumnCount()));
            recyclerView.setAdapter(new ImageGridAdapter(builder));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);
            // Touches on the image grid are passed to the row view, so the row still reacts to
            // touches that land on the grid.
            recyclerView.setOnTouchListener((v, event) -> helper.itemView.onTouchEvent(event));
        }

        // 回复
        RecyclerView rl_reply_list = (RecyclerView) helper.getView(R.id.rl_reply_list);
        rl_reply_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // A new reply adapter is bound to the nested list on every bind, so no reply data is left
        // over from the comment this recycled row showed before.
        TopicCommentReplyListAdapter mReplyListAdapter = new TopicCommentReplyListAdapter(null, activity);
        mReplyListAdapter.bindToRecyclerView(rl_reply_list);
        List<ReplyEntity> replyList = item.getReplyList();
        View ll_com = helper.getView(R.id.ll_com);
        // A null or empty reply list hides the whole reply block, including the "more" link.
        if (replyList == null || replyList.size() == 0) {
            mReplyListAdapter.setNewData(null);
            ll_com.setVisibility(View.GONE);
        } else {
            mReplyListAdapter.setNewData(replyList);
            ll_com.setVisibility(View.VISIBLE);
            TextView replyMoreView = helper.getView(R.id.tv_more);
            // The "more" link appears only when the comment has more than 2 replies in total. For
            // example, 5 gives "共5条回复>" in the skin color.
            if (item.getReplyCount() > 2) {
                replyMoreView.setVisibility(View.VISIBLE);
                replyMoreView.setTextColor(AppPreferences.getSkinColorValue());
                replyMoreView.setText("共" + item.getReplyCount() + "条回复>");
            } else {
                replyMoreView.setVisibility(View.GONE);
            }
        }
        // As with the image grid, touches on the reply list are passed to the row view.
        rl_reply_list.setOnTouchListener((v, event) -> helper.itemView.onTouchEvent(event));
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }
}
