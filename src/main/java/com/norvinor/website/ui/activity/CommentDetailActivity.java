/*
 * Shows one comment, either an app, article or emulator-game comment (type 0) or a comment inside
 * a forum topic (type 1), as the header of a paged list of its replies. It also lets the user
 * like, dislike, reply to, copy, report, forbid or delete the comment and its replies. onCreate
 * reads the comment id, type, list index and app id from the launching Intent, builds the views in
 * initView, then loadInitialData asks for page 1. Each page-1 response replaces the shared replies
 * and comment fields and rebinds the header, which rebuilds the long-press menus from the source
 * entity and the moderator permissions. Later pages are appended through the adapter's load-more
 * callback, and the loading flag makes loadPage drop new requests while one is running.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.core.widget.SwipeRefreshPagerLayout;
import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.JsonCallback;
import com.norvinor.website.data.database.SuggestOrDisagreeHelper;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.ArticleEntity;
import com.norvinor.website.data.entity.BaseJsonEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.ModeratorAuthorityType;
import com.norvinor.website.data.entity.RepliesEntity;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.data.entity.TopicDetailEntity;
import com.norvinor.website.data.entity.TopicListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.adapter.ReplyAdapter;
import com.norvinor.website.ui.adapter.ImageGridAdapter;
import com.norvinor.website.ui.fragment.PhotoPagerPreviewerDialogFragment;
import com.norvinor.website.ui.fragment.PostCommentDialogFragment;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView;
import com.norvinor.website.ui.widget.CustomView.TextPopup;
import com.norvinor.website.ui.widget.CustomView.RoundButton;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.ui.widget.TopicContentView;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.norvinor.website.util.DialogUtils;
import com.norvinor.website.util.screen.ScreenUtil;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * 评论详情页面，可回复进去的评论
 */
public class CommentDetailActivity extends BaseActivity {
    private TextView nicknameText;
    private ImageView honorIcon;
    private TextView honorText;
    private com.norvinor.website.ui.widget.CustomView.BorderTextView userIdText;
    private TextView levelText;
    private ViewGroup starsLayout;
    private com.norvinor.website.ui.widget.CustomView.FivePointedStarView star1View, star2View, star3View, star4View, star5View;
    private com.norvinor.website.ui.widget.TopicContentView contentView;
    private RecyclerView imagesRecycler;
    private ConstraintLayout sourceCard;
    private ImageView sourceIcon;
    private TextView sourceTitle;
    private LinearLayout tagLayout;
    private LinearLayout tagContainer;
    private TextView postDateText;
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountText;
    private LinearLayout dissLayout;
    private ImageView dissIcon;
    private TextView dissCountText;
    private TextView replyCountText;

    /**
     * Holds the reply rows below the header view that initView inflates, so header views are
     * reached through the header, not the activity layout.
     */
    private com.norvinor.website.ui.adapter.ReplyAdapter replyAdapter;
    /**
     * themeColor tints the liked or disliked icon and the floating "+1"; defaultStarColor fills
     * the stars above the comment's rating.
     */
    private int themeColor, defaultStarColor;
    /**
     * Menu for a long press on the comment text. It stays null until bindSource runs, and the
     * long-press handler returns early while it is null.
     */
    private com.norvinor.website.ui.widget.MessagePop topicMenuPop;
    /**
     * Menu for a long press on a reply. bindSource builds it with its own item list, separate from
     * the comment menu.
     */
    private com.norvinor.website.ui.widget.MessagePop replyMenuPop;
    //评论Id
    private long commentId;
    /**
     * Latest page response. It starts as an empty entity so the null checks in bindSource and
     * deleteComment have an object before the first load, and each successful response replaces it
     * whole.
     */
    private RepliesEntity replies = new RepliesEntity();
    /**
     * Set in the request's onStart and cleared in onFinish. While it is set, loadPage ignores new
     * page requests.
     */
    private boolean loading = false;
    /**
     * Empty means the reply goes to the comment itself. setReplyTarget sets it, and it is passed
     * to the reply dialog.
     */
    private String replyTargetUserId = "";
    /**
     * Passed to the reply dialog as its length limit.
     */
    private int maxReplyLength = 500;//最大评论长度
    /**
     * Keeps praiseComment from sending a second request before the first finishes. onStart clears
     * it and onFinish restores it.
     */
    private boolean actionEnabled = true;
    //评论类型 0 应用评论  1 帖内评论
    @IntRange(from = 0, to = 1)
    private int commentType;
    //应用Id
    private long appId;
    //应用评论列表Index
    private int listIndex;
    //评论实体
    private CommentEntity comment;
    private ImageView avatarView;
    /**
     * 下拉刷新回调
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {loadPage(1, true);};
    private com.norvinor.core.widget.SwipeRefreshPagerLayout refreshLayout;
    private RoundButton replyButton;
    private TextView replyInput;

    /**
     * Sends a dislike for the current comment. Logged-out users go to the login screen. The
     * loading text is dismissed in onFinish whatever the outcome, and only server code 0 updates
     * the count through onDissed.
     */
    private void dissComment() {
        if (TextUtils.isEmpty(com.norvinor.website.settings.AppPreferences.getUserIdentifier())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            DialogUtils.showLoadingText(currentActivity, "");
            // The factory result is cast to a typed PostRequest so that params and execute accept
            // BaseEntity callbacks.
            com.lzy.okgo.request.PostRequest<BaseEntity> request = (com.lzy.okgo.request.PostRequest<BaseEntity>) com.norvinor.website.http.RequestFactory.<BaseEntity>postRequest("https://service.example/v99/Method/Post.aspx", currentActivity);
            // The empty boolean array fills the library's varargs replace flag, so each key keeps
            // its default replace behaviour.
            request.params("Act", "DissBBsComment", new boolean[0]);
            request.params("CommentId", commentId, new boolean[0]);
            request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
            request.execute(new ToastCallback<BaseEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                    // A null body comes from convertResponse when the HTTP response had no body.
                    if (response.body() == null) {
                        UiHelper.showToast(currentActivity, "");
                        return;
                    }
                    if (response.body().getCode() == 0) {
                        UiHelper.showToast(currentActivity, "");
                        onDissed(commentId);

                    } else {
                        UiHelper.showToast(currentActivity, response.body().getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    DialogUtils.dismissLoading(currentActivity);
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    if (response.body() == null) {
                        return null;
                    }

                    BaseEntity entity = new BaseEntity();
                    entity.parseEntity(response.body().string());
                    return entity;
                }
            });
        }
    }

    /**
     * Fills the header from the comment field and wires its click handlers. The field is null
     * until the first page-1 response, so the call from loadInitialData does nothing on a fresh
     * launch. The real binding happens in fetchReplies.
     */
    private void bindComment() {
        if (comment == null) {
            return;
        }
        //头像
        ImageLoader.loadPlaceholderCroppedImage(currentActivity, comment.getAvatar(), avatarView, R.drawable.ic_default_avatar);
        // Tapping the avatar resets the reply target before leaving for the user's profile.
        avatarView.setOnClickListener(v -> {
            setReplyTarget(null);
            UserInfoActivity.startActivity(currentActivity, comment.getUserId());
        });
        // 昵称
        nicknameText.setText(comment.getNickname());
        //荣誉
        String honor = comment.getHonorName();
        // Both the honor text and its icon are hidden when there is no honor name. When there is
        // one, the icon loader may still hide the icon on its own.
        if (TextUtils.isEmpty(honor)) {
            honorText.setVisibility(View.GONE);
            honorIcon.setVisibility(View.GONE);
        } else {
            honorText.setVisibility(View.VISIBLE);
            honorText.setText(honor);
            String icon = comment.getRoleIcon();
            honorIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageOrHide(currentActivity, icon, honorIcon);
        }
        // 用户Id
        String userIdString = "" + comment.getUserId();
        userIdText.setText(userIdString);
        // 用户等级
        int typeId = comment.getTypeId();
        // User group and level are joined with nothing in between, for example group "VIP" and
        // level 3 give "VIP3".
        String levelText = comment.getUserGroup() + ""
                + comment.getLevel();
        this.levelText.setText(levelText);
        //评论评星
        updateStars(typeId, comment.getStars());

        //评论内容
        contentView.setContent(comment.getContent());
        // A tap on the text returns replying to the comment itself.
        contentView.setOnClickListener(v -> setReplyTarget(null));
        contentView.setOnLongMenuClickListener((v, text1, text2) -> {
            if (topicMenuPop == null) {
                return;
            }
            // The choice listener is set again on every long press, so it captures the view that
            // was pressed this time.
            topicMenuPop.setOnMessageClickListener((dlg, index, type) -> {
                if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_COPY) {
                    topicMenuPop.toastAndDismiss(v.getText().toString());
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_REPORT) {
                    topicMenuPop.reportComment(comment);
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_FORBIDDEN) {
                    // Forbidding needs the topic's section id, name and icon, so nothing happens
                    // when the response carried no topic.
                    TopicListEntity.TopicEntity item = replies.getTopicEntity();
                    if (item != null) {
                        ModeratorForbiddenActivity.Companion.start(currentActivity, comment.getUserId() + "", comment.getNickname(),
                                comment.getAvatar(), comment.getUserGroup(), comment.getLevel() + "", comment.getHonorName(),
                                item.getSessionId() + "", item.getSessionIcon(), item.getSessionName(),contentView.getTextContent(),1);
                    }

                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_DELETE) {
                    // TYPE_DELETE is the moderator delete and TYPE_DELETE_OWN is the author's own
                    // delete. They send different actions in deleteComment.
                    confirmDeleteComment(true);
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_DELETE_OWN) {
                    confirmDeleteComment(false);
                }
                dlg.dismiss();
            });
            topicMenuPop.showAtAnchor(v, true);
        });
        //发布日期
        postDateText.setText(DateUtils.formatRelativeDate(comment.getPostDate()));
        //点赞
        boolean hasGood = SuggestDao.hasSuggestion(currentActivity, comment.getCommentId(), 2);
        // Own comments leave both buttons disabled unless a record already exists. The author is
        // matched by the device serial against the comment's user id as text.
        boolean isSelf = AppPreferences.getDeviceSerial().equals(comment.getUserId() + "");
        updateLikeState(isSelf, hasGood);
        likeLayout.setOnClickListener(v -> {
            Log.d("", "" + v.isEnabled());
            // Both records are read again at click time because a like or dislike may have been
            // stored after binding. Either record blocks both actions, so a comment can get at
            // most one of them from this device.
            boolean hasGood1 = SuggestDao.hasSuggestion(currentActivity, comment.getCommentId(), 2);
            boolean hasDiss1 = SuggestOrDisagreeHelper.isRecorded(currentActivity, comment.getCommentId(), 2);
            if (hasGood1) {
                UiHelper.showStyledToast(currentActivity, "");
                return;
            }
            if (hasDiss1) {
                UiHelper.showStyledToast(currentActivity, "");
                return;
            }
            // In-topic comments use the topic praise action, and other comments use the app
            // comment action with the comment's own id.
            if (commentType == 1) {
                praiseTopicReply();
            } else {
                praiseComment(comment.getCommentId());
            }
        });
        //点踩
        boolean hasDiss = SuggestOrDisagreeHelper.isRecorded(currentActivity, comment.getCommentId(), 2);
        updateDissState(isSelf, hasDiss);
        dissLayout.setOnClickListener(v -> {
            Log.d("rlDiss", "rlDiss.enable=" + v.isEnabled());
            boolean hasGood1 = SuggestDao.hasSuggestion(currentActivity, comment.getCommentId(), 2);
            boolean hasDiss1 = SuggestOrDisagreeHelper.isRecorded(currentActivity, comment.getCommentId(), 2);
            if (hasGood1) {
                UiHelper.showStyledToast(currentActivity, "");
                return;
            }
            if (hasDiss1) {
                UiHelper.showStyledToast(currentActivity, "");
                return;
            }
            dissComment();
        });
        //跟帖个数
        replyCountText.setText(String.valueOf(comment.getReplyCount()));
        //显示图片
        List<String> list = null;
        // Image paths arrive as one string split on a literal pipe, so "a.jpg|b.jpg" gives two
        // entries in a one-column grid. An empty or missing string hides the grid.
        String images = comment.getImagePaths();
        if (!TextUtils.isEmpty(images)) {
            list = Arrays.asList(images.split("\\|"));
        }
        boolean isLongImage = false;
        if (list != null && !list.isEmpty()) {
            com.norvinor.website.ui.adapter.ImageGridAdapter.Builder builder = new ImageGridAdapter.Builder();
            builder.setItems(list);
            builder.setHasLoadMore(false);
            builder.setHasPlaceholder(true);
            builder.setRatio(getResources().getDimension(R.dimen.app_icon_corner_radius));
            builder.setColumnCount(1);
            builder.setLocal(false);
            builder.setSpacing(0);
            builder.setRowSpacing(0);
            builder.setVerticalPadding(getResources().getDimensionPixelOffset(R.dimen.app_icon_corner_radius));
            builder.setHorizontalPadding(builder.getVerticalPadding());
            builder.setRounded(isLongImage);
            builder.setAspectRatio(0, 0);
            imagesRecycler.setLayoutManager(new GridLayoutManager(currentActivity, builder.getColumnCount()));
            com.norvinor.website.ui.adapter.ImageGridAdapter imageGridAdapter = new ImageGridAdapter(builder);
            imagesRecycler.setAdapter(imageGridAdapter);
            // The grid sits inside the header of the outer reply list, so its own scrolling is
            // turned off to let the outer list scroll.
            imagesRecycler.setNestedScrollingEnabled(false);
            imagesRecycler.setVisibility(View.VISIBLE);
            // list is assigned more than once, so this single-assignment copy is what the click
            // lambda captures.
            List<String> imageList = list;
            imageGridAdapter.setImageClickListener((parent, view, position, id) -> PhotoPagerPreviewerDialogFragment.newInstance(imageList, position, "")
                    .show(getSupportFragmentManager()));
        } else {
            imagesRecycler.setVisibility(View.GONE);
        }
        // Runs last so the menus and the source card match the replies just received.
        bindSource(typeId);
    }

    /**
     * Needs initView to have run, because bindComment and updateReplyBar write to views found
     * there. The page request uses the plain loading state, not the pull-to-refresh spinner.
     */
    private void loadInitialData() {
        bindComment();
        updateReplyBar();
        loadPage(1, false);
    }

    /**
     * 判断用户是否未登录
     */
    private boolean isLoggedOut() {
        return StringUtils.isEmpty(AppPreferences.getUserIdentifier());
    }

    /**
     * Sends a praise for the current in-topic comment. It follows the same login, loading and
     * success path as dissComment but ends in onLiked.
     */
    private void praiseTopicReply() {
        if (TextUtils.isEmpty(com.norvinor.website.settings.AppPreferences.getUserIdentifier())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            DialogUtils.showLoadingText(currentActivity, "");
            com.lzy.okgo.request.PostRequest<BaseEntity> request = (com.lzy.okgo.request.PostRequest<BaseEntity>) com.norvinor.website.http.RequestFactory.<BaseEntity>postRequest("https://service.example/v99/Method/Post.aspx", currentActivity);
            request.params("Act", "PraiseBBsComment", new boolean[0]);
            request.params("CommentId", commentId, new boolean[0]);
            request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
            request.execute(new ToastCallback<BaseEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                    if (response.body() == null) {
                        UiHelper.showToast(currentActivity, "点赞操作失败");
                        return;
                    }
                    if (response.body().getCode() == 0) {
                        UiHelper.showToast(currentActivity, "");
                        onLiked(commentId);

                    } else {
                        UiHelper.showToast(currentActivity, response.body().getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    DialogUtils.dismissLoading(currentActivity);
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    if (response.body() == null) {
                        return null;
                    }

                    BaseEntity entity = new BaseEntity();
                    entity.parseEntity(response.body().string());
                    return entity;
                }
            });
        }
    }

    /**
     * 更新回复栏状态
     */
    private void updateReplyBar() {
        if (isLoggedOut()) {
            //隐藏回复框，显示登录入口
            findViewById(R.id.frame_reply_input).setVisibility(View.GONE);
            findViewById(R.id.frame_reply).setVisibility(View.VISIBLE);
            // 点击跳转登录
            findViewById(R.id.rb_loginbtn).setOnClickListener(v -> {startActivity(new Intent(currentActivity, LoginActivity.class));});
        } else {
            //隐藏登录入口，显示回复框
            findViewById(R.id.frame_reply).setVisibility(View.GONE);
            View replyFrame = findViewById(R.id.frame_reply_input);
            replyFrame.setVisibility(View.VISIBLE);
            // 添加点击事件，处理回复逻辑
            replyButton.setOnClickListener(v -> replyFrame.performClick());
            replyFrame.setOnClickListener(v -> {
                // App comments are rate limited against a stored cold time. If that time is 30 s
                // ago, 30000 ≤ 60000 ms and the reply is refused.
                if (commentType != 1) {
                    long coldTime = AppPreferences.getCommentColdTime();
                    if (System.currentTimeMillis() - coldTime <= 60 * 1000) {
                        UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试");
                        return;
                    }
                } else {
                    // For in-topic comments, topic status 5 is treated as closed to new replies.
                    if (replies != null && replies.getTopicEntity() != null && replies.getTopicEntity().getStatus() == 5) {
                        UiHelper.showStyledToast(currentActivity, "该评论所在帖子已关闭回帖功能，无法发表新的回复");
                        return;
                    }
                }
                PostCommentDialogFragment f = PostCommentDialogFragment.newInstanceForReply(commentType == 1, commentId,
                        replyTargetUserId, replyInput.getHint(), maxReplyLength);
                if (f.isAdded()) {
                    f.dismiss();
                } else {
                    f.show(getSupportFragmentManager(), "");
                    // A non-empty "json" list of new replies is put at the top of the list without
                    // a reload. A missing or empty result reloads page 1 instead.
                    f.setOnResultListener(intent -> {
                        setReplyTarget(null);
                        if (intent != null) {
                            List<ReplyEntity> list = JsonUtil.parseList(intent.getStringExtra("json"), ReplyEntity.class);
                            if (list != null && list.size() > 0) {
                                replyAdapter.addData(0, list);
                                return;
                            }
                        }
                        loadPage(1, false);
                    });
                    // The keyboard is hidden 300 ms after the dialog closes, posted through the
                    // reply button's handler.
                    f.setDismissListener(dialog -> replyButton.postDelayed(() -> {
                        UiHelper.hideKeyboardIfShown(currentActivity);
                    }, 300));
                }
            });
        }
    }

    /**
     * 获取帖内评论详情页面的启动Intent
     *
     * @param context
     * @param id      评论的Id
     * @param index   评论在列表中的位置
     */
    public static Intent getStartIntent(Context context, long id, int index) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra_param_comment_id", id);
        intent.putExtra("extra_param_comment_type", 1);
        intent.putExtra("extra_param_comment_index_of_list", index);
        return intent;
    }

    /**
     * Finds the views and sets up the lists and listeners. commentType must already be read,
     * because it decides here whether the dislike button is shown.
     */
    private void initView() {
        // 下拉刷新控件
        refreshLayout = findViewById(R.id.refresh_layout);
        //设置进度动画颜色,刷新时背景颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // Shows the loading state until fetchReplies' onFinish stops it.
        refreshLayout.showLoading();
        refreshLayout.setEnabled(true);
        // 回复相关控件
        RecyclerView itemsRecycler = findViewById(R.id.items_recycler);
        replyButton = findViewById(R.id.button_reply);
        replyInput = findViewById(R.id.text_reply_content);
        // 回复列表
        itemsRecycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        // Starts with no data. Rows arrive through setNewData or addData in fetchReplies.
        replyAdapter = new com.norvinor.website.ui.adapter.ReplyAdapter(null);
        //设置暂无回复
        com.norvinor.core.widget.EmptyView emptyView = new com.norvinor.core.widget.EmptyView(currentActivity);
        emptyView.setText("");
        // The empty view is half the screen tall so it fills the space below the header.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.getScreenHeight(currentActivity) / 2));
        replyAdapter.setEmptyView(emptyView);
        replyAdapter.bindToRecyclerView(itemsRecycler);
        replyAdapter.setHeaderAndEmpty(true);
        // 添加HeaderView
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated without a parent and attached as the adapter's header, so every header
            // field below comes from this view.
            View header = layoutInflater.inflate(R.layout.layout_comment_detail_header, null);
            replyAdapter.addHeaderView(header);
            //原帖信息相关控件
            //头像
            avatarView = header.findViewById(R.id.imageView_avatar);
            //昵称
            nicknameText = header.findViewById(com.vallavan.lib.minigame.R.id.tv_name);
            //荣誉图标
            honorIcon = header.findViewById(R.id.iv_honor_icon);
            //荣誉
            honorText = header.findViewById(R.id.tv_honor);
            //用户Id
            userIdText = header.findViewById(R.id.tv_user_id);
            //论坛等级和积分
            levelText = header.findViewById(R.id.tv_level);
            //星星评分布局
            starsLayout = header.findViewById(R.id.layout_stars);
            star1View = header.findViewById(R.id.star_view_1);
            star2View = header.findViewById(R.id.star_view_2);
            star3View = header.findViewById(R.id.star_view_3);
            star4View = header.findViewById(R.id.star_view_4);
            star5View = header.findViewById(R.id.star_view_5);
            //内容
            contentView = header.findViewById(R.id.textView_content);
            //图片
            imagesRecycler = header.findViewById(R.id.recyclerView_image_grid);
            //原文信息
            sourceCard = header.findViewById(R.id.layout_comment_source);
            sourceIcon = header.findViewById(R.id.imageView_app);
            sourceTitle = header.findViewById(R.id.textView_app_title);
            tagLayout = header.findViewById(R.id.layout_tag);
            tagContainer = header.findViewById(R.id.layout_tag_container);
            //发布日期
            postDateText = header.findViewById(R.id.textView_post_date);
            //点赞
            likeLayout = header.findViewById(R.id.layout_like);
            likeIcon = header.findViewById(R.id.imageView_like);
            likeCountText = header.findViewById(R.id.textView_like_count);
            //点踩
            dissLayout = header.findViewById(R.id.layout_diss);
            dissIcon = header.findViewById(R.id.imageView_diss);
            dissCountText = header.findViewById(R.id.textView_diss_count);
            //跟帖数量
            replyCountText = header.findViewById(R.id.textView_reply_count);
            //评论类型 0 应用评论  1 帖内评论
            if (commentType == 1) {
                dissLayout.setVisibility(View.VISIBLE);
            } else {
                dissLayout.setVisibility(View.GONE);
            }
            header.setOnClickListener(v -> setReplyTarget(null));
        }
        // Tapping a reply or one of its child views makes that reply's author the reply target.
        replyAdapter.setOnItemClickListener((adapter, view, position) -> setReplyTarget((ReplyEntity) adapter.getItem(position)));
        replyAdapter.setChildClickListener((adapter, view, position) -> setReplyTarget((ReplyEntity) adapter.getItem(position)));
        replyAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            ReplyEntity item = (com.norvinor.website.data.entity.ReplyEntity) adapter.getData().get(position);
            if (item == null) {
                return false;
            }
            // Copy uses the pressed TextView's text when there is one, and otherwise the reply's
            // formatted content.
            CharSequence text = view instanceof android.widget.TextView ? ((TextView) view).getText() : item.getContentSpanned(currentActivity);
            // Set again on each long press so the captured reply and text belong to the row that
            // was pressed.
            replyMenuPop.setOnMessageClickListener((dlg, index, type) -> {
                if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_COPY) {
                    replyMenuPop.toastAndDismiss(text.toString());
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_REPORT) {
                    replyMenuPop.reportReply(item);
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_FORBIDDEN) {
                    TopicListEntity.TopicEntity entity = replies.getTopicEntity();
                    if (entity != null) {
                        ModeratorForbiddenActivity.Companion.start(currentActivity, item.getUserId() + "", item.getNickname(),
                                item.getAvatar(), item.getUserGroup(), item.getLevel() + "", item.getHonorName(),
                                entity.getSessionId() + "", entity.getSessionIcon(), entity.getSessionName(),text.toString(),2);
                    }
                } else if (type == com.norvinor.website.ui.widget.MessagePop.MessageType.TYPE_DELETE) {
                    confirmDeleteReply(item);
                }
                dlg.dismiss();
            });

            replyMenuPop.showAtAnchor(view, true);

            return true;
        });
        // 回复加载更多
        replyAdapter.setOnLoadMoreListener(() -> {
            if (!replies.isHasGetAll()) {
                loadPage(replies.getPageIndex() + 1, false);
            } else {
                replyAdapter.loadMoreEnd(true);
            }
        }, itemsRecycler);
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Passes app id 0, and fetchReplies sends AppId only when it is above 0, so none is sent.
     */
    public static void startActivity(Context context, long id) {
        startActivity(context, id, 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        showMessage("");
        initSplash();
        themeColor = AppPreferences.getSkinColorValue();
        defaultStarColor = currentActivity.getResources().getColor(R.color.bg);
        Intent intent = getIntent();
        //评论Id
        commentId = intent.getLongExtra("extra_param_comment_id", -1);
        if (commentId == -1) {
            UiHelper.showStyledToast(this, "");
            finish();
            return;
        }
        //评论类型 0 应用评论  1 帖内评论
        commentType = intent.getIntExtra("extra_param_comment_type", 0);
        listIndex = intent.getIntExtra("extra_param_comment_index_of_list", -1);
        //应用Id
        appId = intent.getLongExtra("extra_param_comment_app_id", -1);
        initView();
        loadInitialData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //评论Id
        commentId = intent.getLongExtra("extra_param_comment_id", -1);
        if (commentId == -1) {
            UiHelper.showStyledToast(this, "");
            finish();
            return;
        }
        //评论类型 0 应用评论  1 帖内评论
        commentType = intent.getIntExtra("extra_param_comment_type", 0);
        //应用Id
        appId = intent.getLongExtra("extra_param_comment_app_id", -1);
        //重新加载
        loadPage(1, false);
        //更新下回复栏状态
        updateReplyBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新下回复栏状态
        updateReplyBar();
    }

    /**
     * Applies only if the response is for the comment still shown. It raises the local count,
     * stores the dislike on the device and draws the button as disabled.
     */
    private void onDissed(long receiverId) {
        if (commentId == receiverId) {
            if (comment != null) {
                comment.setHasDislike(true);
                comment.setDiss(comment.getDiss() + 1);
            }
            com.norvinor.website.data.database.SuggestOrDisagreeHelper.recordAsync(currentActivity, receiverId, 2);
            updateDissState(false, true);
        }
    }

    /**
     * 跳转进入应用评论的详细页面
     *
     * @param context
     * @param id      评论的Id
     * @param appId   应用Id
     */
    public static void startActivity(Context context, long id, long appId) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra_param_comment_id", id);
        //评论类型 0 应用评论  1 帖内评论
        intent.putExtra("extra_param_comment_type", 0);
        //应用Id
        intent.putExtra("extra_param_comment_app_id", appId);
        context.startActivity(intent);
    }

    /**
     * Applies only to the comment still shown. It floats a "+1" above the icon in the theme
     * colour, raises the local count, stores the like and disables the button.
     */
    private void onLiked(long receiverId) {
        if (commentId == receiverId) {
            TextPopup floatText = new TextPopup(likeIcon.getContext());
            floatText.setContent("+1", themeColor,
                    DensityUtils.pxToSp(this, getResources().getDimensionPixelSize(R.dimen.size_15px)));
            floatText.showAbove(likeIcon);
            if (comment != null) {
                comment.setHasLike(true);
                comment.setGood(comment.getGood() + 1);
            }
            com.norvinor.website.data.database.SuggestDao.insertSuggestionAsync(currentActivity, receiverId, 2);
            updateLikeState(false, true);
        }
    }

    /**
     * 绑定标签
     */
    private void bindTags(String string) {
        // Tags are shown only for app and emulator-game sources. An empty string hides the tag
        // row.
        if (TextUtils.isEmpty(string)) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            List<String> label = TagLayoutHelper.Companion.parseTags(string);
            TagLayoutHelper.Companion.addTags(tagContainer, label, 0);
        }
    }

    /**
     * Decodes a new bitmap on every call, so the tint applies to this drawable alone. A liked
     * state is tinted and disabled, and the shown count is raised to at least 1 (a server count of
     * 0 becomes 1).
     */
    private void updateLikeState(boolean isSelf, boolean hasLiked) {
        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.point));
        //点赞按钮
        if (hasLiked) {
            drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            likeLayout.setEnabled(false);
            likeIcon.setEnabled(false);
            //点赞那至少是1
            if (comment != null && comment.getGood() <= 0) {
                comment.setGood(1);
            }
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.grey1), PorterDuff.Mode.SRC_IN);
            likeLayout.setEnabled(!isSelf);
            likeIcon.setEnabled(!isSelf);
        }
        likeIcon.setImageDrawable(drawable);
        likeCountText.setText(String.valueOf(comment != null ? comment.getGood() : 0));
    }

    /**
     * 点赞评论,如果Self则不可点击
     */
    private void praiseComment(long targetCommentId) {
        if (isLoggedOut()) {
            startActivity(new Intent(currentActivity, LoginActivity.class));
        } else {
            if (!actionEnabled) {
                return;
            }
            PostRequest<BaseEntity> request = (PostRequest<BaseEntity>) com.norvinor.website.http.RequestFactory.<BaseEntity>postRequest("https://service.example/v99/Method/Post.aspx", currentActivity);
            request.params("Act", "PraiseComment", new boolean[0]);
            request.params("CommentId", targetCommentId, new boolean[0]);
            request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
            request.execute(new ToastCallback<BaseEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                    BaseEntity entity = response.body();
                    // On code 0, onLiked updates the button; any other code shows the server's
                    // message.
                    if (entity.getCode() == 0) {
                        onLiked(targetCommentId);
                    } else {
                        UiHelper.showToast(currentActivity, entity.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    actionEnabled = true;
                }

                @Override
                public void onStart(Request<BaseEntity, ? extends Request> request) {
                    actionEnabled = false;
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    if (response.body() == null) {
                        return null;
                    }

                    BaseEntity entity = new BaseEntity();
                    entity.parseResult(response.body().string());
                    return entity;
                }
            });
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(boolean isModerator) {
        if (replies == null) {
            return;
        }
        TopicListEntity.TopicEntity topic = replies.getTopicEntity();
        if (topic == null) {
            return;
        }
        DialogUtils.showLoadingText(currentActivity, "正在删除回帖", false);
        String act = isModerator ? "DelComment" : "DelMyComment";
        PostRequest<BaseJsonEntity> request = (PostRequest<BaseJsonEntity>) RequestFactory.<BaseJsonEntity>postRequest("https://service.example/v99/Method/Post.aspx", this);
        request.params("Act", act, new boolean[0]);
        request.params("UserId", AppPreferences.getDeviceIdentifier(), new boolean[0]);
        request.params("SessionId", topic.getSessionId(), new boolean[0]);
        request.params("CommentId", commentId, new boolean[0]);
        request.execute(new JsonCallback<BaseJsonEntity>(this, BaseJsonEntity.class) {
            @Override
            public void onError(com.lzy.okgo.model.Response<BaseJsonEntity> response) {
                // Non-zero codes from onSuccess end up here too, showing the server message when
                // there is one.
                UiHelper.showStyledToast(currentActivity, response == null || response.body() == null || response.body().getMessage() == null ? "" : response.body().getMessage());
                DialogUtils.dismissLoading(currentActivity);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseJsonEntity> response) {
                if (response == null || response.body() == null || response.body().getCode() != 0) {
                    onError(response);
                    return;
                }
                UiHelper.showStyledToast(currentActivity, "该条回帖删除成功");
                // Returns the deleted comment's id as text and its list index, then closes this
                // screen.
                Intent intent = new Intent();
                intent.putExtra("comment_id", "" + commentId);
                intent.putExtra("index", listIndex);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * For in-topic comments it builds both long-press menus from permissions and points the source
     * card at the topic. Other comments get default menus, and the card is picked by typeId: 0 for
     * the app, 1 for the article, 3 for the emulator game, anything else hidden. Tapping the card
     * opens the source and closes this screen.
     */
    private void bindSource(int typeId) {
        if (replies == null || comment == null) {
            sourceCard.setVisibility(View.GONE);
            return;
        }
        //图标尺寸
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.icon_size_small);
        //评论类型 0 应用评论  1 帖内评论
        if (commentType == 1) {
            TopicDetailEntity item = replies.getTopicEntity();
            if (item == null) {
                sourceCard.setVisibility(View.GONE);
                return;
            }
            String sessionId = item.getSessionId() + "";
            //本版主的权限
            boolean auth1 = AppPreferences.getModeratorAuthority(sessionId,
                    ModeratorAuthorityType.AUTHORITY_TALK_FORBIDDEN);
            // Compares the device serial with the comment's author to tell whether the viewer
            // wrote it.
            boolean isAuth = AppPreferences.getDeviceSerial().equals(comment.getUserId() + "");
            List<MessagePop.MessageType> items = new ArrayList<>();
            // For example, a moderator with forbid permission viewing someone else's comment gets
            // Copy and Forbid, with no Report.
            if (!auth1 && !isAuth) {
                items.add(MessagePop.MessageType.TYPE_REPORT);
            }
            items.add(MessagePop.MessageType.TYPE_COPY);
            if (auth1 && !isAuth) {
                items.add(MessagePop.MessageType.TYPE_FORBIDDEN);
            }
            // The author may delete only a comment with no replies whose post date passes the time
            // check. Anyone else gets the delete item only with comment-delete permission.
            if (isAuth && comment.getReplyCount() <= 0 && commentType == 1
                    && isWithinMinutes(comment.getPostDate(), 6)) {
                items.add(MessagePop.MessageType.TYPE_DELETE_OWN);
            } else {
                boolean auth = AppPreferences.getModeratorAuthority(sessionId,
                        ModeratorAuthorityType.AUTHORITY_COMMENT_DELETE);
                if (auth) {
                    items.add(MessagePop.MessageType.TYPE_DELETE);
                }
            }
            topicMenuPop = new MessagePop(currentActivity, items);
            // The reply menu ignores authorship. It has Report unless the viewer may forbid, then
            // Copy, then Forbid, then Delete with reply-delete permission.
            items = new ArrayList<>();
            if (!auth1) {
                items.add(MessagePop.MessageType.TYPE_REPORT);
            }
            items.add(MessagePop.MessageType.TYPE_COPY);
            if (auth1) {
                items.add(MessagePop.MessageType.TYPE_FORBIDDEN);
            }
            if (AppPreferences.getModeratorAuthority(sessionId,
                    ModeratorAuthorityType.AUTHORITY_REPLY_DELETE)) {
                items.add(MessagePop.MessageType.TYPE_DELETE);
            }
            replyMenuPop = new MessagePop(currentActivity, items);
            sourceCard.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(currentActivity, item.getSessionIcon(), sourceIcon,
                    R.drawable.ic_default_logo_small_round_corner, iconSize);
            sourceTitle.setText(item.getTitle());
            tagLayout.setVisibility(View.GONE);
            sourceCard.setOnClickListener(v -> {
                TopicDetailActivity.Companion.start(CommentDetailActivity.this, item.getTopicId());
                finish();
            });
            tagLayout.setVisibility(View.GONE);
        } else {
            topicMenuPop = new MessagePop(currentActivity, false);
            replyMenuPop = new MessagePop(currentActivity, false);
            if (typeId == 0) {
                AppEntity game = replies.getAppEntity();
                if (game == null) {
                    sourceCard.setVisibility(View.GONE);
                    return;
                }
                sourceCard.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(currentActivity, game.getIcon(), sourceIcon,
                        R.drawable.ic_default_logo_small_round_corner, iconSize);
                sourceTitle.setText(game.getTitle());
                bindTags(game.getTag());
                sourceCard.setOnClickListener(v -> {
                    Intent intent1 = (new Intent(CommentDetailActivity.this, AppDetailXuanTingActivity.class));
                    intent1.putExtra("extra_app", game);
                    // Clears screens above an existing app detail screen in the task.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                });

            } else if (typeId == 1) {
                ArticleEntity article = replies.getArticleEntity();
                if (article == null) {
                    sourceCard.setVisibility(View.GONE);
                    return;
                }
                sourceCard.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(currentActivity, article.getCover(), sourceIcon,
                        R.drawable.ic_default_logo_small_round_corner, iconSize);
                sourceTitle.setText(article.getTitle());
                tagLayout.setVisibility(View.GONE);

                sourceCard.setOnClickListener(v -> {
                    Intent intent1 = (new Intent(CommentDetailActivity.this, ArticleDetailActivity.class));
                    intent1.putExtra("id", article.getArticleId());
                    startActivity(intent1);
                    finish();
                });
            } else if (typeId == 3) {
                EmuGameEntity game = replies.getEmuGameEntity();
                if (game == null) {
                    sourceCard.setVisibility(View.GONE);
                    return;
                }
                sourceCard.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(currentActivity, game.getIcon(), sourceIcon,
                        R.drawable.ic_default_logo_small_round_corner, iconSize);
                sourceTitle.setText(game.getGameName());
                // Emulator tags are the emulator name and the category joined with a pipe, so
                // bindTags parses them as two tags.
                bindTags(EmulatorUtil.Companion.getInstance().getEmuName(game.getEmuType())
                        + "|" + game.getCategory());
                sourceCard.setOnClickListener(v -> {
                    EmuGameDetailActivity.Companion.start(CommentDetailActivity.this, game.getId());
                    finish();
                });
            } else {
                sourceCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除
     */
    private void deleteReply(ReplyEntity item) {
        if (replies == null) {
            return;
        }
        TopicListEntity.TopicEntity topic = replies.getTopicEntity();
        if (topic == null) {
            return;
        }
        DialogUtils.showLoadingText(currentActivity, "正在删除回复", false);
        PostRequest<BaseJsonEntity> request = (PostRequest<BaseJsonEntity>) RequestFactory.<BaseJsonEntity>postRequest("https://service.example/v99/Method/Post.aspx", this);
        request.params("Act", "DelReply", new boolean[0]);
        request.params("UserId", AppPreferences.getDeviceIdentifier(), new boolean[0]);
        request.params("SessionId", topic.getSessionId(), new boolean[0]);
        request.params("ReplyId", item.getReplyId(), new boolean[0]);
        request.execute(new JsonCallback<BaseJsonEntity>(this, BaseJsonEntity.class) {
            @Override
            public void onError(com.lzy.okgo.model.Response<BaseJsonEntity> response) {
                UiHelper.showStyledToast(currentActivity,
                        response == null || response.body() == null || response.body().getMessage() == null ? "" : response.body().getMessage());
                DialogUtils.dismissLoading(currentActivity);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseJsonEntity> response) {
                if (response == null || response.body() == null || response.body().getCode() != 0) {
                    onError(response);
                    return;
                }
                UiHelper.showStyledToast(currentActivity, "该条回复删除成功");
                replyAdapter.remove(replyAdapter.getData().indexOf(item));
                DialogUtils.dismissLoading(currentActivity);
            }
        });
    }

    /**
     * A request made while another is running only stops the spinner and is dropped, for example a
     * pull refresh during a load-more. Page 1 shows either the pull spinner or the plain loading
     * state.
     */
    private void loadPage(int page, boolean needToShowRefreshing) {
        if (loading) {
            refreshLayout.stopLoading();
            return;
        }
        if (page == 1) {
            if (needToShowRefreshing) {
                refreshLayout.autoRefresh();
            } else {
                refreshLayout.showLoading();
            }
        }
        fetchReplies(commentId, page);
    }

    private void fetchReplies(long id, int pageIndex) {
        PostRequest<RepliesEntity> request;
        // App comments and in-topic comments are fetched from different server actions, and AppId
        // is added only for app ids above 0.
        if (commentType != 1) {
            request = (PostRequest<RepliesEntity>) com.norvinor.website.http.RequestFactory.<RepliesEntity>postRequest("https://service.example/v99/Method/Get.aspx", currentActivity);
            request.params("Act", "CommentReply", new boolean[0]);
            request.params("CommentId", id, new boolean[0]);
            request.params("Page", pageIndex, new boolean[0]);
            //应用Id,大于0时才上传
            if (appId > 0) {
                request.params("AppId", appId, new boolean[0]);
            }
        } else {
            request = (PostRequest<RepliesEntity>) com.norvinor.website.http.RequestFactory.<RepliesEntity>postRequest("https://service.example/v99/BBS/BBsReply.aspx", currentActivity);
            request.params("CommentId", id, new boolean[0]);
            request.params("Page", pageIndex, new boolean[0]);
        }
        request.execute(new ToastCallback<RepliesEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RepliesEntity> response) {
                RepliesEntity r = response.body();
                // Code 404 means the comment is gone, so the screen closes.
                if (r.getCode() == 404) {
                    replyAdapter.loadMoreFail();
                    UiHelper.showToast(currentActivity, r.getMessage());
                    //无内容,退出该页面
                    finish();
                    return;
                }
                // Other non-zero codes leave the list unchanged; onFinish still clears the loading
                // state.
                if (r.getCode() != 0) {
                    return;
                }
                replies = r;
                // A page shorter than the page size is the last one. With page size 20, 13 replies
                // end paging, while exactly 20 lead to one more request.
                replies.setHasGetAll(r.getReplies().size() < r.getPageSize());
                // The page number comes from the response, not the request, and only page 1
                // rebinds the header.
                if (replies.getPageIndex() == 1) {
                    //初次加载,处理评论内容
                    CommentEntity commentEntity = replies.getCommentEntity();
                    // A page-1 response without a comment returns before touching the reply list.
                    if (commentEntity == null) {
                        return;
                    }
                    comment = commentEntity;
                    bindComment();
                }
                if (replies.getPageIndex() <= 1) {
                    replyAdapter.setNewData(replies.getReplies());
                } else {
                    replyAdapter.addData(replies.getReplies());
                    replyAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so the loading flag is always cleared and paging
                // can go on.
                super.onFinish();
                HiddenSplash(false);
                loading = false;
                refreshLayout.stopLoading();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<RepliesEntity> response) {
                super.onError(response);
                replyAdapter.loadMoreFail();
            }

            @Override
            public void onStart(Request<RepliesEntity, ? extends Request> request) {
                super.onStart(request);
                loading = true;
            }

            @Override
            public RepliesEntity convertResponse(Response response) throws Throwable {
                if (response.body() == null) {
                    return null;
                }

                RepliesEntity r = new RepliesEntity();
                r.parseResult(response.body().string());
                return r;
            }
        });
    }

    /**
     * 设定当前回复目标
     *
     * @param target 回复目标，若为null，回复评论本身
     */
    private void setReplyTarget(ReplyEntity target) {
        if (target == null) {
            replyTargetUserId = "";
            replyInput.setText("");
            replyInput.setHint("");
        } else {
            String targetUserId = target.getUserId();
            if (targetUserId.equals(AppPreferences.getDeviceSerial())) {
                replyTargetUserId = "";
                replyInput.setText("");
                replyInput.setHint("");
            } else {
                replyTargetUserId = targetUserId;
                replyInput.setText("");
                replyInput.setHint("@" + target.getNickname());
            }
        }
    }

    /**
     * Rapid repeat taps are ignored. Deletion starts only from the confirm button.
     */
    private void confirmDeleteComment(boolean isModerator) {
        if (isRapidClick()) {
            return;
        }
        AlertDialogFragment.AlertDialogBuilder dialogBuilder = new AlertDialogFragment.AlertDialogBuilder(currentActivity);
        dialogBuilder.setMessage("");
        dialogBuilder.setNegativeButton("", (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton("", (dialog, which) -> {
            dialog.dismiss();
            deleteComment(isModerator);
        });
        dialogBuilder.show(getSupportFragmentManager());
    }

    /**
     * Stars appear only for app comments of typeId 0 with a rating from 1 to 5. A rating of 3
     * colours stars one to three and leaves four and five in the default colour. An out-of-range
     * rating returns without changing the layout's visibility.
     */
    private void updateStars(int typeId, int starValue) {
        if (commentType != 1 && typeId == 0) {
            if (starValue <= 0 || starValue > 5) {
                return;
            }
            starsLayout.setVisibility(View.VISIBLE);
            int color = AppPreferences.getSkinColorValue();
            star1View.setColor(color);
            star2View.setColor(starValue >= 2 ? color : defaultStarColor);
            star3View.setColor(starValue >= 3 ? color : defaultStarColor);
            star4View.setColor(starValue >= 4 ? color : defaultStarColor);
            star5View.setColor(starValue == 5 ? color : defaultStarColor);
        } else {
            starsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same confirmation flow as confirmDeleteComment, but for one reply.
     */
    private void confirmDeleteReply(ReplyEntity item) {
        if (isRapidClick()) {
            return;
        }
        AlertDialogFragment.AlertDialogBuilder dialogBuilder = new AlertDialogFragment.AlertDialogBuilder(currentActivity);
        dialogBuilder.setMessage("");
        dialogBuilder.setNegativeButton("", (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton("", (dialog, which) -> {
            dialog.dismiss();
            deleteReply(item);
        });
        dialogBuilder.show(getSupportFragmentManager());
    }

    /**
     * Mirrors updateLikeState for the dislike button. A recorded dislike is tinted and disabled,
     * and the shown count is raised to at least 1.
     */
    private void updateDissState(boolean isSelf, boolean isRecord) {
        Drawable drawable = getResources().getDrawable(R.drawable.point);
        //点踩按钮
        if (isRecord) {
            drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            dissLayout.setEnabled(false);
            dissIcon.setEnabled(false);
            //点踩那至少是1
            if (comment != null && comment.getDiss() <= 0) {
                comment.setDiss(1);
            }
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.grey1), PorterDuff.Mode.SRC_IN);
            dissLayout.setEnabled(!isSelf);
            dissIcon.setEnabled(!isSelf);
        }
        dissIcon.setImageDrawable(drawable);
        dissCountText.setText(String.valueOf(comment != null ? comment.getDiss() : 0));
    }

    /**
     * 当前时间与时间差,是否在设置时间之内
     */
    private boolean isWithinMinutes(String date, int minutes) {
        long postTime = 0;
        if (date != null) {
            try {
                postTime = Timestamp.valueOf(date.replace("/", "-")).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis() - postTime <= minutes * 60 * 60 * 1000L;
    }
}
