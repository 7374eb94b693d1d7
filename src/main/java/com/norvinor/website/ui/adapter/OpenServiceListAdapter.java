/*
 * Binds full-width rows for newly opened game servers. Each row shows a tag icon, a rounded app
 * icon, the title, size and server line, a download button and a row of parsed tags.
 * DownloadButtonHelper manages the button state for each item, and a tap on the row opens the app
 * detail screen with the entity attached.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class OpenServiceListAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Loaded once in the constructor from the new_service_type string array.
     */
    private final String[] randomTitles;
    private final Context context;

    public OpenServiceListAdapter(Context context,@Nullable List<AppEntity> data ) {
        super(R.layout.item_opentestcloudservice, data);
        this.context = context;
        randomTitles = context.getResources().getStringArray(R.array.new_service_type);
        // nextInt(8) yields an index from 0 to 7, so the array must hold at least eight entries or
        // construction throws.
        final String randomTitle = randomTitles[new Random().nextInt(8)];

    }

    @Override
    protected void convert(BaseViewHolder helper, final AppEntity item) {

        ImageView tagImg = helper.getView(R.id.iv_tag);
        int tagId = DensityUtils.getTagIconRes(item.getTag());
        // A resource id of 0 means the tag has no icon. The bitmap is cleared in that case so a
        // recycled row does not show the previous row's tag.
        if(tagId != 0) {
            tagImg.setImageResource(tagId);
        }else {

            tagImg.setImageBitmap(null);
        }
        ImageView logo = helper.getView(R.id.iv_app_icon);
        ImageLoader.loadImageWithRadius(context, item.getIcon(), logo, 5);

        // The server line joins the relative date, the server number with the 区 suffix and the
        // server name, each separated by two spaces. Number 3 and name "S" give "<date>  3区  S".
        helper.setText(R.id.tv_title,item.getTitle())
            .setText(R.id.tv_size, DensityUtils.formatFileSize(item.getSize()))
            .setText(R.id.tv_server_info, DateUtils.formatRelativeDate(item.getmServerDate()) + "  " + item.getmServerNo()+"区  " + item.getmServerName())
            .setTextColor(R.id.tv_server_info, AppPreferences.getSkinColorValue());
        ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        // The entity is stored as the button's tag before binding, so the button carries its item
        // along with the state set by bindAppButton.
        btnDownload.setTag(item);
        DownloadButtonHelper.bindAppButton(item,btnDownload,context);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              Intent intent = new Intent(context,AppDetailXuanTingActivity.class);
              // The detail activity reads the entity back from the "extra_app" extra.
              intent.putExtra("extra_app",item);
              context.startActivity(intent);
           }
        });
        LinearLayout tagLayout = helper.getView(R.id.tag_layout);
        // The same tag string drives both the tag icon above and the text tags added here.
        List<String> tags = TagLayoutHelper.Companion.parseTags(item.getTag());
        TagLayoutHelper.Companion.addTags(tagLayout, tags, 0);
    }

}
