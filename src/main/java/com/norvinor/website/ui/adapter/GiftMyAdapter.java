/*
 * Binds the list of gifts the user already holds, each showing its code. The row button copies the
 * code to the clipboard and confirms it in a toast. Tapping the row opens GiftDetailActivity with
 * the whole GiftEntity as the "extra_app" extra. This adapter makes no server call.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.website.data.entity.GiftEntity;
import com.norvinor.website.ui.activity.GiftDetailActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class GiftMyAdapter extends BaseQuickAdapter<GiftEntity,BaseViewHolder> {

    public GiftMyAdapter(@Nullable List<GiftEntity> data) {
        super(R.layout.activity_gift_mylist_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftEntity item) {
        ImageView image = (ImageView)helper.getView(R.id.image_preview);
        ImageLoader.loadImageWithRadius(mContext,item.getIcon(),image,5);
        // Pipe characters are stripped from the name, as in GiftLoadAdapter, and the code is shown
        // after its label prefix.
        helper.setText(R.id.tv_title,item.getName().replace("|",""))
                .setText(R.id.tv_gift_code,"兑换码:" + item.getGiftCode())
                .setText(R.id.tv_message,item.getContent());
        ProgressButton progressButton = (ProgressButton)helper.getView(R.id.progressButton);
        // Every row gets the copy label and copy listener. Unlike GiftLoadAdapter, there is no
        // stock, install or login check here.
        progressButton.setCurrentText("复制");
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils3.copyToClipboard(mContext,item.getGiftCode());
                UiHelper.showToast(mContext,"复制兑换码成功:" + item.getGiftCode());
            }
        });
        //查看礼包详情
        View container = helper.getView(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GiftDetailActivity.class);
                // The "extra_app" key carries an AppEntity elsewhere in this package, but here it
                // carries the gift itself.
                intent.putExtra("extra_app", item);
                mContext.startActivity(intent);
            }
        });
    }

}
