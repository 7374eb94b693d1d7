/*
 * Binds the signed-in user's own comments into list rows and handles the actions on each row.
 * convert fills the referenced item's icon, name and info by type id, shows stars for game types,
 * sets the featured-application button from isFine and status, and builds an image grid from the
 * pipe-separated image paths. Applying for featured status goes from ApplyClickListener through
 * ApplyConfirmListener to applyForTopComment. A successful request sets that row's status to 25
 * and redraws the row. Editing opens a PostCommentDialogFragment whose result reaches the listener
 * set through setOnCommentPostedListener.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.fragment.PostCommentDialogFragment;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.ViewHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Arrays;
import java.util.List;

public class MyCommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {
    /**
     * Skin color read once in the constructor, used for filled stars, the thumb-up tint and the
     * edit label, so a later skin change needs a new adapter.
     */
    private final int accentColor;
    /**
     * Color for the unfilled stars in showStars.
     */
    private final int dimColor;
    /**
     * Package-private so ApplyClickListener can open its dialog on this activity.
     */
    BaseActivity activity;
    /**
     * Gets the result of an edit dialog; while it is null, edit results are dropped.
     */
    private PostCommentDialogFragment.OnResultListener commentPostedListener;
    private AlertDialog dialog;

    public MyCommentAdapter(BaseActivity activity, @Nullable List<CommentEntity> data) {
        super(R.layout.my_comment_item, data);
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
        accentColor = AppPreferences.getSkinColorValue();
        dimColor = activity.getResources().getColor(R.color.gray1);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentEntity entity) {
        // Every bound entity is flagged as the user's own, on each bind, before any of the
        // listeners below can pass it on.
        entity.setCommentOfMine(true);

        ImageView icon = holder.getView(R.id.iv_icon);

        int round = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.home_card_icon_corner);
        // type ids: 0 game, 1 article, 2 topic, 3 emulator game
        if (entity.getTypeId() == 0 || entity.getTypeId() == 3) {
            // Game and emulator game comments show the version beside the post date, make the
            // score row visible and color the stars.
            ImageLoader.loadRoundedImage(activity, entity.getReferenceIcon(), icon, R.mipmap.logo_icon, round);
            holder.setText(R.id.tv_name, entity.getReferenceName())
                    .setText(R.id.tv_info, "版本:" + entity.getReferenceVersion() + "  " + DateUtils.trimDateString(entity.getPostDate(), false, true))
                    .setGone(R.id.rl_score, true);
            showStars(entity.getStars(), holder);
        } else if (entity.getTypeId() == 1) {
            ImageLoader.loadRoundedImage(activity, entity.getReferenceIcon(), icon, R.mipmap.logo_icon, round);
            holder.setText(R.id.tv_name, entity.getReferenceName())
                    .setText(R.id.tv_info, DateUtils.trimDateString(entity.getPostDate(), false, true))
                    .setGone(R.id.rl_score, false);
        } else if (entity.getTypeId() == 2) {
            ImageLoader.loadRoundedImage(activity, entity.getReferenceIcon(), icon, R.mipmap.logo_icon, round);
            holder.setText(R.id.tv_name, entity.getReferenceName())
                    .setText(R.id.tv_info, DateUtils.trimDateString(entity.getPostDate(), false, true))
                    .setGone(R.id.rl_score, false);
        } else {
            // Any other type id clears the icon, name and info, so a recycled row does not keep
            // the previous comment's reference.
            ImageLoader.loadRoundedImage(activity, "", icon, R.mipmap.logo_icon, round);
            holder.setText(R.id.tv_name, "")
                    .setText(R.id.tv_info, "")
                    .setGone(R.id.rl_score, false);
        }

        ImageView ivThumbUp = holder.getView(R.id.iv_thumbUp);
        ivThumbUp.setColorFilter(accentColor);
        holder.setTextColor(R.id.tv_edit_content, accentColor)
                .setText(R.id.tv_thumbUp, entity.getGood() + "")
                .setText(R.id.tv_commentCount, entity.getReplyCount() + "");
        // One listener serves both the info block and the icon and opens the detail screen of the
        // referenced item by type id; a type id outside 0 to 3 does nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getTypeId() == 0) {
                    AppEntity app = new AppEntity();
                    app.setAppId(entity.getReferenceId());
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    // REORDER_TO_FRONT brings an existing instance of the detail activity to the
                    // front instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                } else if (entity.getTypeId() == 1) {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("id", entity.getReferenceId());
                    activity.startActivity(intent);
                } else if (entity.getTypeId() == 2) {
                    TopicDetailActivity.Companion.start(activity, entity.getReferenceId());
                } else if (entity.getTypeId() == 3) {
                    EmuGameDetailActivity.Companion.start(activity, (int) entity.getReferenceId());
                }
            }
        };

        holder.getView(R.id.ll_info).setOnClickListener(clickListener);
        icon.setOnClickListener(clickListener);

        ColorPressChangeButton button = holder.getView(R.id.cpcb_apply);
        TextView explainTv = holder.getView(R.id.tv_explain);
        // A featured comment skips the status switch and always shows a disabled button.
        if (!entity.isFine()) {
            // status: 0 not applied, 25 under review, 99 rejected, 110 being reported
            switch (entity.getStatus()) {
                // Statuses other than these four leave the button's text, enabled state and click
                // listener as the recycled row last set them.
                case 25:
                    button.setText("申请精选中");
                    button.setEnabled(false);
                    explainTv.setVisibility(View.GONE);
                    break;
                case 99:
                    button.setEnabled(false);
                    button.setText("审核不通过");
                    explainTv.setVisibility(View.VISIBLE);
                    // The review result is shown only when the server sent an explanation.
                    if (!StringUtils.isEmpty(entity.getExplain())) {
                        explainTv.setVisibility(View.VISIBLE);
                        explainTv.setText("审核结果:" + entity.getExplain());
                    } else {
                        explainTv.setVisibility(View.GONE);
                    }
                    break;
                case 110:
                    button.setText("举报中");
                    // Instead of applying, a tap while the comment is being reported only shows a
                    // warning.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.showWarningDialog(activity, "该条评论正在被举报中，无法申请精选，请等候处理");
                        }
                    });
                    explainTv.setVisibility(View.GONE);
                    break;
                case 0:
                    button.setText("申请精选");
                    button.setEnabled(true);
                    explainTv.setVisibility(View.GONE);
                    // A new listener is built on each bind, so it holds this row's current entity
                    // and holder.
                    button.setOnClickListener(new ApplyClickListener(this, entity, holder));

            }
        } else {
            button.setText("已精选");
            button.setEnabled(false);
            explainTv.setVisibility(View.GONE);
        }

        CheckOverSizeTextView tvContent = holder.getView(R.id.tv_content);
        tvContent.setUbbText(entity.getContent());
        TextView tvGetMore = holder.getView(R.id.tv_get_more);
        // The tag keeps the adapter position at bind time. The callback below changes the label
        // only while the holder still has that position, e.g. bound at 4 but later removed gives
        // -1, and the label is left as it is.
        tvGetMore.setTag(holder.getAdapterPosition());
        tvGetMore.setTextColor(ContextCompat.getColor(activity, R.color.comment_more_color));
        // The content view reports whether its text is over the line limit, and the more label is
        // shown only in that case.
        tvContent.setOnOverLineChangedListener(isOverSizeLimit -> {
            if ((int) tvGetMore.getTag() == holder.getAdapterPosition()) {
                tvGetMore.setVisibility(isOverSizeLimit ? View.VISIBLE : View.GONE);
            }
        });

        ((RelativeLayout) holder.getView(R.id.rl_edit_comment)).setOnClickListener(v -> {
            // Editing a featured comment asks for confirmation first. The edit opens only from the
            // second button, the reverse of the order used in ApplyClickListener's dialog.
            if (entity.isFine()) {
                UiHelper.showDialog(activity, "修改提醒",
                        "      编辑评论后会取消当前精选状态\n" +
                                "      您可以编辑后重新申请精选\n" +
                                "      确定继续吗?"
                        , "取消", null, "确定",
                        (dialog, which) -> showPostCommentDialog(entity, holder));

            } else {
                showPostCommentDialog(entity, holder);
            }

        });
        // Tapping elsewhere on the row opens the comment detail; game and emulator types also pass
        // the referenced item's id.
        holder.itemView.setOnClickListener(v -> {
            if (entity.getTypeId() == 0 || entity.getTypeId() == 3) {
                CommentDetailActivity.startActivity(activity, entity.getCommentId(), entity.getReferenceId());
            } else {
                CommentDetailActivity.startActivity(activity, entity.getCommentId());
            }
        });

        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        String imgPaths = entity.getImagePaths();
        List<String> images = null;
        // Paths are split on a literal pipe, e.g. "a.jpg|b.jpg" gives two images. Java's split
        // drops trailing empty pieces, so "a.jpg|" gives one.
        if (!TextUtils.isEmpty(imgPaths)) {
            images = Arrays.asList(imgPaths.split("\\|"));
        }
        // A path string made only of pipes, such as "|", splits into an empty list and hides the
        // grid like a missing value.
        if (images != null && !images.isEmpty()) {
            ImageGridAdapter.Builder builder = new ImageGridAdapter.Builder();
            builder.setItems(images);
            builder.setHasLoadMore(false);
            builder.setRatio(activity.getResources().getDimension(R.dimen.small2_padding));
            // At most three columns: one image gives one column, two give two, and five give three
            // columns over two rows.
            builder.setColumnCount(Math.min(images.size(), 3));
            builder.setHasPlaceholder(false);
            builder.setSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.text_normal_size));
            builder.setRowSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.small2_padding));
            builder.setHorizontalPadding(builder.getSpacing() / 2);
            builder.setVerticalPadding(builder.getRowSpacing());
            builder.setLimited(true);
            // The aspect ratio depends on the count: 2:1 for a single image, 8:5 for two and
            // square for three or more.
            if (images.size() == 1) {
                builder.setAspectRatio(2, 1);
            } else if (images.size() == 2) {
                builder.setAspectRatio(8, 5);
            } else {
                builder.setAspectRatio(1, 1);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(activity, builder.getColumnCount()));
            recyclerView.setAdapter(new ImageGridAdapter(builder));
            // Nested scrolling is off so the grid does not scroll on its own inside the outer
            // list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);
            // Each touch on the grid is passed to the row view and the row's result is returned,
            // so the row's own touch handling, including the tap that opens the comment detail,
            // also works over the images.
            recyclerView.setOnTouchListener((v, event) -> holder.itemView.onTouchEvent(event));
        } else {
            // The grid is hidden when there are no images, so a recycled row does not show the
            // previous comment's pictures.
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts an ApplyTopComment request with the stored user id and the comment id. The position is
     * kept only to update that row when the reply comes back.
     */
    void applyForTopComment(long commentId, int position) {
        PostRequest<BaseEntity> request = (PostRequest<BaseEntity>) RequestFactory.<BaseEntity>postRequest("https://api.gamestore.example/v99/Method/Post.aspx", activity);
        request.params("Act", "ApplyTopComment")
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("CommentId", commentId)
                .execute(new ToastCallback<BaseEntity>(activity) {

                    @Override
                    public void onSuccess(Response<BaseEntity> response) {
                        BaseEntity body = response.body();
                        // Code 0 means accepted: status 25 is set locally and the row is redrawn,
                        // so convert shows the disabled applying button. Any other code shows the
                        // server's message as a toast.
                        if (body.getCode() == 0) {
                            mData.get(position).setStatus(25);
                            refreshNotifyItemChanged(position);
                        } else {
                            UiHelper.showToast(activity, body.getMessage());
                        }
                    }

                    @Override
                    public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        BaseEntity body = new BaseEntity();
                        body.parseResult(response.body().string());
                        return body;
                    }
                });
    }

    /**
     * Opens an edit dialog for this comment. A non-null result gets the row's current layout
     * position under "position" and is passed to commentPostedListener when one is set.
     */
    private void showPostCommentDialog(CommentEntity entity, BaseViewHolder holder) {
        PostCommentDialogFragment fragment = PostCommentDialogFragment
                .newInstanceForComment(entity, entity.getTypeId());
        if (fragment.isAdded()) {
            fragment.dismiss();
        } else {
            fragment.show(activity.getSupportFragmentManager(), "");
            fragment.setOnResultListener((PostCommentDialogFragment.OnResultListener) intent -> {
                if (intent == null) {
                    return;
                }
                if (commentPostedListener != null) {
                    intent.putExtra("position", holder.getLayoutPosition());
                    commentPostedListener.onResult(intent);
                }
            });
        }
        // After the dialog is dismissed, a task posted on the row view hides the keyboard of the
        // row's activity 300 ms later.
        fragment.setDismissListener((DialogInterface.OnDismissListener) dialog -> holder.itemView
                .postDelayed(() -> UiHelper.hideKeyboardIfShown(ViewHelper.ViewHelperTarget
                        .getActivity(holder.itemView)), 300));
    }

    /**
     * Can be replaced at any time; dialogs opened before the change pass their results to the
     * listener set at the time the result arrives.
     */
    public void setOnCommentPostedListener(PostCommentDialogFragment.OnResultListener listener) {
        this.commentPostedListener = listener;
    }

    /**
     * Colors stars only for values 1 to 5, e.g. 3 fills the first three with the accent color and
     * dims the last two. Values outside that range leave the star views as the recycled row last
     * set them.
     */
    private void showStars(int stars, BaseViewHolder holder) {
        if (stars > 0 && stars <= 5) {
            FivePointedStarView five1 = holder.getView(R.id.five1);
            FivePointedStarView five2 = holder.getView(R.id.five2);
            FivePointedStarView five3 = holder.getView(R.id.five3);
            FivePointedStarView five4 = holder.getView(R.id.five4);
            FivePointedStarView five5 = holder.getView(R.id.five5);
            five1.setColor(accentColor);
            five2.setColor(stars >= 2 ? accentColor : dimColor);
            five3.setColor(stars >= 3 ? accentColor : dimColor);
            five4.setColor(stars >= 4 ? accentColor : dimColor);
            five5.setColor(stars == 5 ? accentColor : dimColor);
        }
    }
}
