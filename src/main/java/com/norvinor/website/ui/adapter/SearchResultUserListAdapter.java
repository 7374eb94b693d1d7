/*
 * Binds user search results to rows showing avatar, nickname, fan count with last-active date, and
 * a follow button, and lets the user follow or unfollow from the row. The button's look always
 * comes from updateUserFollow, which reads the local favorite store. requestUserFollow therefore
 * changes the store after a successful server reply and redraws the button in the store's
 * callback. While a request runs, the button is swapped for a spinning loader, and the shared
 * requestFollowLoading flag keeps any row from starting another follow request until onFinish.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Response;

public class SearchResultUserListAdapter extends BaseQuickAdapter<UserEntity, BaseViewHolder> {
    /**
     * When true, row 0 shows the rl_hot badge; it is read on each bind, so a change appears only
     * after rows are rebound.
     */
    private boolean mIsTop = false;
    /**
     * Set in the request's onStart and cleared in onFinish; while set, requestUserFollow ignores
     * calls from every row.
     */
    private boolean requestFollowLoading;
    private Animation animation;

    public SearchResultUserListAdapter(Context context, @Nullable List<UserEntity> data) {
        super(R.layout.item_search_result_user_list, data);
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_refresh_rotate);
    }

    public void setIsTop(boolean isTop) {
        mIsTop = isTop;
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserEntity item) {
        // setGone with true makes the badge visible, so only layout position 0 gets it when mIsTop
        // is set; every other row hides it, which also resets recycled rows.
        if (helper.getLayoutPosition() == 0 && mIsTop) {
            helper.setGone(R.id.rl_hot, true);
        } else {
            helper.setGone(R.id.rl_hot, false);
        }
        ImageView avatar = helper.getView(R.id.civ_avatar);
        ImageLoader.loadCornerImage(mContext, item.getAvatar(), avatar,
                R.drawable.ic_avatar_placeholder, 5);
        // Builds the info line from fan count, four spaces, the date and the 活跃 suffix; a user
        // with 12 fans gets "12粉丝    " followed by the date and 活跃.
        String content = item.getFansCount() + "粉丝" + "    ";
        String dateLastOnline = DateUtils.formatTime(item.getLastLoginTime());

        // keep only the date part of the last login time
        if (dateLastOnline.contains(" ")) {
            dateLastOnline = dateLastOnline.split(" ")[0];
        }
        content = content + dateLastOnline + "活跃";

        helper.setText(R.id.tv_user_name, item.getNickName())
                .setText(R.id.tv_user_info, content);

        DownloadButton btnUserFollow = helper.getView(R.id.btn_user_follow);
        // The button is drawn from the local favorite store, not from the entity; a non-numeric id
        // string makes parseLong throw while binding.
        updateUserFollow(Long.parseLong(item.getmOUserId()), btnUserFollow);
        final ImageView ivBtnLoading = helper.getView(R.id.iv_btn_loading);
        // Tints the loader with the skin colour so it matches the button it replaces during a
        // request.
        ivBtnLoading.setColorFilter(AppPreferences.getSkinColorValue());
        btnUserFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are dropped before any store lookup or request.
                if (UiHelper.isRepeatedClick()) {
                    return;
                }
                // A user already stored under type code 9 is unfollowed with mode 1; this branch
                // does no login check.
                if (FavoriteDao.isFavorite(Long.parseLong(item.getmOUserId()),
                        9)) {
                    // 取消关注
                    requestUserFollow(1, Long.parseLong(item.getmOUserId()),
                            btnUserFollow, ivBtnLoading);
                } else {
                    // Following sends the stored user identifier as UserId, so without one a
                    // dialog offers to open LoginActivity instead; its cancel button has no
                    // listener.
                    if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                        UiHelper.showDialog(mContext, "登录提醒", "请登录以后再关注",
                                "取消", null,
                                "去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext,
                                                LoginActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                });
                    } else {
                        // 点击关注
                        requestUserFollow(0, Long.parseLong(item.getmOUserId()),
                                btnUserFollow, ivBtnLoading);
                    }
                }
            }
        });

        // Tapping elsewhere on the row opens the profile for that user id.
        helper.itemView.setOnClickListener(v -> {
            UserInfoActivity.startActivity(
                    mContext,
                    Long.parseLong(item.getmOUserId()));
        });
    }

    /**
     * @param follow   0关注 1取消关注
     */
    private void requestUserFollow(final int follow, final long targetId,
                                   final DownloadButton downloadButton,
                                   final ImageView ivBtnLoading) {
        // Returns silently for a non-positive id or while a request is in flight; otherwise the
        // button is hidden and the loader spins until onFinish restores them.
        if (targetId > 0 && !requestFollowLoading) {
            downloadButton.setVisibility(View.GONE);
            ivBtnLoading.setVisibility(View.VISIBLE);
            ivBtnLoading.startAnimation(animation);
            PostRequest request = RequestFactory.postRequest("https://api.example/v99/Method/Post.aspx", mContext);
            String act = "FollowUser";
            // Any non-zero follow value selects the cancel action, not only 1.
            if (follow != 0) {
                act = "CancelFollowUser";
            }
            request.params("Act", act)
                    .params("UserId", AppPreferences.getUserIdentifier())
                    .params("toUserId", targetId)
                    .execute(new ToastCallback<BaseEntity>(mContext) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                            BaseEntity baseEntity = response.body();
                            // Only codes 0, 1 and 500 are handled; any other code leaves the store
                            // untouched, so the button reappears in onFinish with its previous
                            // look.
                            int code = baseEntity.getCode();
                            switch (code) {
                                case 0: {
                                    // The store is changed only when it disagrees with the action,
                                    // and the redraw happens in the async store callback; if the
                                    // store already matches, nothing is redrawn here.
                                    if (follow == 0) {
                                        if (!FavoriteDao.isFavorite(targetId,
                                                9)) {
                                            FavoriteDao.addFavoriteAsync(targetId,
                                                    9,
                                                    (isFavorite, msg) ->
                                                            updateUserFollow(targetId,
                                                                    downloadButton));
                                        }
                                    } else {
                                        if (FavoriteDao.isFavorite(targetId,
                                                9)) {
                                            FavoriteDao.removeFavoriteAsync(targetId,
                                                    9,
                                                    (isFavorite, msg) ->
                                                            updateUserFollow(targetId,
                                                                    downloadButton));
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    verifyThenFollow(follow, targetId, downloadButton);
                                    break;
                                }
                                case 500:
                                    UiHelper.showToast(mContext, baseEntity.getMessage());
                                    break;
                            }
                        }

                        @Override
                        public void onStart(Request<BaseEntity, ? extends Request> request) {
                            // The busy flag is set when the request starts, not at the moment
                            // requestUserFollow checks it.
                            requestFollowLoading = true;
                        }

                        @Override
                        public BaseEntity convertResponse(Response response) throws Throwable {
                            BaseEntity baseEntity = new BaseEntity();
                            // Reads the whole body as a string and lets BaseEntity parse it;
                            // onSuccess then branches on its code.
                            baseEntity.parseResult(response.body().string());
                            return baseEntity;
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure; the redraw from a store callback may
                            // arrive after this point.
                            requestFollowLoading = false;
                            downloadButton.setVisibility(View.VISIBLE);
                            ivBtnLoading.setVisibility(View.GONE);
                            ivBtnLoading.clearAnimation();
                        }
                    });
        }
    }

    private void verifyThenFollow(int follow, long targetId, DownloadButton btnUserFollow) {
        // Whatever type, status and result FollowDataHelper reports are ignored; the button is
        // simply redrawn from the local store.
        FollowDataHelper.fetchFollowData(9,
                follow, targetId, mContext, new FollowDataHelper.FollowDataCallback() {
                    @Override
                    public void onFollowDataLoaded(int type, int status, long result) {
                        updateUserFollow(targetId, btnUserFollow);
                    }
                });
    }

    private void updateUserFollow(long targetId, DownloadButton btnUserFollow) {
        // Followed users get white 已关注 text and state 0; others get 关注 in skin colour and state 4.
        // The background is the skin colour in both cases.
        if (FavoriteDao.isFavorite(targetId,
                9)) {
            btnUserFollow.setmBackgroundColor(AppPreferences.getSkinColorValue());
            btnUserFollow.setTextCoverColor(Color.WHITE);
            btnUserFollow.setCurrentText("已关注");
            btnUserFollow.setState(0);
        } else {
            btnUserFollow.setCurrentText("关注");
            btnUserFollow.setmBackgroundColor(AppPreferences.getSkinColorValue());
            btnUserFollow.setTextCoverColor(AppPreferences.getSkinColorValue());
            btnUserFollow.setState(4);
        }
    }
}
