/*
 * Binds user entries into item_userlist rows through BaseQuickAdapter's convert callback, filling
 * in the avatar, gender icon, nickname, level name and an optional prestige label, and opens the
 * user's profile on tap. The level text is looked up in a fixed, pipe-separated name table that is
 * built once per adapter. setClickMode chooses which id field the tap handler uses. Because the
 * handler reads the mode when the row is tapped, changing it also affects rows that are already
 * bound.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UserListAdapter extends BaseQuickAdapter<UserEntity, BaseViewHolder> {

    private int clickMode = 0;
    /**
     * Split on an escaped pipe because split takes a regex; entry 0 is used for level 1, so levels
     * are expected to start at 1 and stay within the table.
     */
    private final String[] levelNames = "平民|小混混|雇佣兵|殿堂官|见习剑士|剑士|骑兵|骑士|朱雀骑士|玄武骑士|白虎骑士|青龙骑士|元素精灵|晶舞精灵|云影精灵|星岚精灵|暗月精灵|幻夜精灵|六翼精灵|精灵领主|精灵使|精灵王者|精灵圣者|天使|大天使|权天使|能天使|力天使|主天使|座天使|智天使|炽天使|神秘人".split("\\|");

    public UserListAdapter(@Nullable List<UserEntity> data) {
        super(R.layout.item_userlist, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserEntity item) {
        // 头像
        ImageView avatarView = helper.getView(R.id.iv_avatar);
        ImageLoader.loadCornerImage(mContext, item.getmAvatar(), avatarView, R.drawable.ic_avatar_placeholder, 5);

        // 性别
        ImageView genderView = helper.getView(R.id.iv_gender);
        // Any gender value other than the exact string compared here, including null, shows the
        // female icon.
        if ("男".equals(item.getmGender())) {
            genderView.setImageResource(R.drawable.ic_gender_male);
        } else {
            genderView.setImageResource(R.drawable.ic_gender_female);
        }

        // 昵称
        helper.setText(R.id.tv_nickname, item.getmNickName())
                .setGone(R.id.tv_fans, false)
                .setGone(R.id.tv_rank, false)
                .setGone(R.id.tv_judge_score_icon, true)
                .setText(R.id.tv_level, levelNames[item.getmLevel() - 1]);

        // 威望
        String honorName = item.getHonorName();
        // setGone with false hides the label entirely when there is no honor name; with true it
        // shows the label holding the name.
        if (TextUtils.isEmpty(honorName)) {
            helper.setGone(R.id.tv_prestige, false);
        } else {
            helper.setGone(R.id.tv_prestige, true)
                    .setText(R.id.tv_prestige, honorName);
        }

        helper.itemView.setOnClickListener(v -> {
            // Mode 0 passes getToUserId directly; any other mode parses getUserId as a long and
            // falls back to 0 when parsing throws.
            if (clickMode == 0) {
                UserInfoActivity.startActivity(mContext, item.getToUserId());
            } else {
                long userId = 0;
                try {
                    userId = Long.parseLong(item.getUserId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                UserInfoActivity.startActivity(mContext, userId);
            }
        });
    }

    public void setClickMode(int mode) {
        clickMode = mode;
    }
}
