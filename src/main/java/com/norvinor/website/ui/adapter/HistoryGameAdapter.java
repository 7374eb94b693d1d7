/*
 * Binds each played-game history entry to a list row showing a tag badge, a rounded icon, the
 * title, a relative play time and a tag-plus-size line, with a download button bound through
 * DownloadButtonHelper. Tapping the row opens the game's detail screen. In edit mode each row
 * shows a check area. Ticking it flips the checked flag stored on the AppEntity itself, so the
 * selection survives scrolling and row reuse. It then notifies the listener given to
 * setCheckListener, which lets the owner act on the checked entries.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryGameAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private boolean editMode;
    private Context context;
    /**
     * Turns the stored history timestamp into a full date-time string, which
     * DateUtils.formatRelativeDate then rewrites for display.
     */
    private SimpleDateFormat dateFormat;
    private View.OnClickListener checkListener;

    public HistoryGameAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.item_history_game, data);
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row so each check area appears or hides to match the new mode.
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return this.editMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, final AppEntity item) {
        ImageView ivTagBg = holder.getView(R.id.iv_tag);
        int tagIconRes = DensityUtils.getTagIconRes(item.getTag());
        // Rows are reused, so the badge is cleared when the tag maps to no icon; otherwise the
        // previous game's badge would stay.
        if (tagIconRes != 0) {
            ivTagBg.setImageResource(tagIconRes);
        } else {
            ivTagBg.setImageBitmap(null);
        }
        ImageView imageView = holder.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(context, item.getIcon(), imageView, R.drawable.ic_defaut, 5);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", item);
                context.startActivity(intent);
            }
        });
        final ProgressButtonColor btnDownload = holder.getView(R.id.btn_download);
        btnDownload.setTag(item);
        DownloadButtonHelper.bindAppButton(item, btnDownload, context);

        String tagStr = "";
        if (!StringUtils.isEmpty(item.getTag())) {
            // Keeps only the first '|'-separated segment, so a tag of "RPG|Casual" shows as "RPG";
            // an empty or null tag leaves the text blank.
            tagStr = item.getTag().split("\\|")[0];
        }

        final SmoothCheckBox checkBox = holder.getView(R.id.checkBox);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state lives on the entity and the box is refreshed from it, so the
                // view and data stay in step before the owner is told.
                item.setChecked(!item.isChecked());
                checkBox.setChecked(item.isChecked());
                if (checkListener != null) {
                    checkListener.onClick(view);
                }
            }
        });

        View check_layout = holder.getView(R.id.check_layout);
        check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes taps on the wider check area through the checkbox, so both follow the
                // same toggle-and-notify path.
                checkBox.performClick();
            }
        });

        String info = tagStr;

        // H5 games show only the tag; other games append " · " and the formatted package size
        // after it.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            info = tagStr + " · " + DensityUtils.formatFileSize(item.getSize());
        }

        // setGone shows the check layout when editMode is true and hides it otherwise.
        holder
                .setText(R.id.tv_title, item.getTitle())
                .setGone(R.id.check_layout, editMode)
                .setText(R.id.tv_time, DateUtils.formatRelativeDate(dateFormat.format(new Date(item.getHistoryTime()))))
                .setText(R.id.tv_info1, info);
    }

    public void setCheckListener(View.OnClickListener listener) {
        this.checkListener = listener;
    }
}
