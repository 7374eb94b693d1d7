/*
 * Binds one horizontal row of user avatars and nicknames, each read from an `AppEntity`. Tapping
 * an item opens that user's profile by numeric user id.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

/**
 * 功能作用：用户列表
 */
public class SearchResultUiUserListAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private Context context;

    public SearchResultUiUserListAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.list_item_search_result_userlist, data);
        this.context=context;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final AppEntity entity) {
        // Only position 0 gets a 10dp left margin, which offsets the first avatar from the screen
        // edge. The params object is written back on every bind.
        int position = holder.getLayoutPosition();
        RelativeLayout rl_user = holder.getView(R.id.rl_user);
        RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) rl_user.getLayoutParams();
        if(position==0) {
            params.leftMargin= DensityUtils.dpToPx(context,10);
        }
        rl_user.setLayoutParams(params);
        ImageView iv_icon=holder.getView(R.id.iv_icon);
       // The avatar loads cropped, with the default round user image as the placeholder.
       ImageLoader.loadPlaceholderCroppedImage(context,entity.getAvatar(),iv_icon,R.drawable.bg_user_def_round);
        holder.setText(com.vallavan.lib.minigame.R.id.tv_name,entity.getNickName());
        // The user id string is parsed with `Long.parseLong` when the item is tapped. A null or
        // non-numeric id throws NumberFormatException at that point.
        holder.itemView.setOnClickListener(v -> UserInfoActivity.startActivity(context,Long.parseLong(entity.getmOUserId())));



    }

}
