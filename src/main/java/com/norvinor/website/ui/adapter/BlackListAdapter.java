/*
 * Binds each BlackInfoEntity to an item_blacklist row. The avatar is loaded with corners rounded
 * by 5, and the nickname is the title. The release date and the reason follow their 解封时间 and 理由
 * prefixes, while the download button and VIP badge are hidden.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.norvinor.website.data.entity.BlackInfoEntity;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class BlackListAdapter extends BaseQuickAdapter<BlackInfoEntity, BaseViewHolder> {
    public BlackListAdapter(@Nullable List<BlackInfoEntity> data) {
        super(R.layout.item_blacklist, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlackInfoEntity item) {
        ImageView avatar = helper.getView(R.id.iv_avatar);
        ImageLoader.loadCornerImage(mContext, item.getAvatar(), avatar, R.drawable.ic_drawable, 5);

        // In this holder setGone(id, false) hides a view and setGone(id, true) shows it, so
        // txt_comment is forced visible in black.
        helper.setGone(R.id.btn_download, false)
                .setGone(R.id.iv_vip, false)
                .setText(R.id.tv_title, item.getNickname())
                .setText(R.id.tv_comment, "解封时间:" + item.getReleaseDate())
                .setGone(R.id.txt_comment, true)
                .setTextColor(R.id.txt_comment, Color.BLACK)
                .setText(R.id.txt_comment, "理由:" + item.getExplain());
    }
}
