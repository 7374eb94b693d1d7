/*
 * Binds app entries to the rows of a favourites list that has an optional selection mode for
 * deleting entries. Setting a listener turns on selection mode. Each row then shows a check box
 * backed by the entity's own checked flag, and each toggle calls the listener. Rows also show a
 * tag icon, the app icon, the title followed by the version, parsed tag chips, a download button
 * bound to the app, and a line of tags with or without the size. Tapping the content starts the
 * detail activity with the whole entity as an extra.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;
import java.util.Random;

public class FavAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Tag names are read once from the app_tags string array when the adapter is built.
     */
    private final String[] tagNames;
    /**
     * The activity is used for loading images, binding the download button and starting the detail
     * screen.
     */
    private final Activity activity;
    /**
     * Null means selection mode is off; convert reads it at bind time.
     */
    private AppCheckListener listener;

    public interface AppCheckListener {
        void onCheckChanged();
    }

    public FavAdapter(@Nullable List<AppEntity> data, Activity activity) {
        super(R.layout.item_fav, data);
        this.activity = activity;
        tagNames = activity.getResources().getStringArray(R.array.app_tags);
        Random random1 = new Random();
        String tag = tagNames[random1.nextInt(8)];
    }

    public void setListener(AppCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppEntity app) {
        final SmoothCheckBox checkBox = helper.getView(R.id.iv_delete);
        RelativeLayout deleteState = helper.getView(R.id.rl_delete_state);

        if (listener != null) {
            // The area is made visible explicitly because the other branch hides it, and recycled
            // rows may arrive hidden.
            deleteState.setVisibility(View.VISIBLE);
            checkBox.setChecked(app.isChecked());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity's flag is toggled before the box is updated, so the checked state
                    // survives rebinding and the listener can count entities directly.
                    app.setChecked(!app.isChecked());
                    checkBox.setChecked(app.isChecked());
                    if (listener != null) {
                        listener.onCheckChanged();
                    }
                }
            });
            deleteState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setChecked(!app.isChecked());
                    checkBox.setChecked(app.isChecked());
                    if (listener != null) {
                        listener.onCheckChanged();
                    }
                }
            });
        } else {
            // Hidden outside selection mode; the branch above makes the area visible again.
            deleteState.setVisibility(View.GONE);
        }
        // 标签图标
        int tagIconRes  = DensityUtils.getTagIconRes(app.getTag());
        ImageView ivHot = helper.getView(R.id.iv_tag);
        // A resource ID of 0 means no icon for this tag. The image is cleared in that case so a
        // recycled row does not keep the previous icon.
        if (tagIconRes != 0) {
            ivHot.setImageResource(tagIconRes);
        } else {
            ivHot.setImageBitmap(null);
        }

               //应用图标
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(activity, app.getIcon(), ivIcon, R.drawable.ic_game_placeholder, 5);
        //标题
        helper.setText(R.id.tv_title, app.getTitle() + app.getVersion());
        LinearLayout layout = helper.getView(R.id.ll_content);
        // The detail screen receives the entity itself under the "extra_app" key.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });

        final ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        // The app is stored as the button's tag, and the helper then binds the button to this
        // app's download state.
        btnDownload.setTag(app);

        DownloadButtonHelper.bindAppButton(app, btnDownload, activity);

        LinearLayout tagLayout = helper.getView(R.id.tag_layout);
        // The tag string is parsed once; the resulting list supplies both the chips in the tag
        // layout and the joined text used on the size line.
        List<String> tags = TagLayoutHelper.Companion.parseTags(app.getTag());
        String tagText = TagLayoutHelper.Companion.joinTags(tags);
        TagLayoutHelper.Companion.addTags(tagLayout, tags, 1);
        // H5 games show only the joined tags. Other games append " · " and the formatted size, so
        // tags text T and size S read "T · S".
        if (GameTypeEnum.Companion.fromCode(app.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5) {
            helper.setText(R.id.tv_size, tagText);
        } else {
            helper.setText(R.id.tv_size, tagText + " · " + DensityUtils.formatFileSize(app.getSize()));
        }
    }

}
