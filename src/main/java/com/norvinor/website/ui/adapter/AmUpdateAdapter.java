/*
 * Binds rows of the update list: each AppEntity shows its icon, title, old and new version,
 * formatted size, optional update notes, and a ProgressButton whose text reflects download state.
 * In ignore mode the button shows a fixed label and the action menu button is hidden. Otherwise
 * the button text comes from DownloadManager2's record for the app id and version code, and the
 * menu button opens one shared AppActionPopup anchored to that row. Taps on the button itself go
 * to BaseQuickAdapter's child-click listener rather than being handled here.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.ui.widget.AppActionPopup;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AmUpdateAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private final BaseActivity activity;
    /**
     * Read once in the constructor, so rows bound later keep this color even if the skin setting
     * changes.
     */
    private final int backgroundSecondColor;
    private AppActionPopup actionPop;
    private boolean ignoreMode = false;

    public AmUpdateAdapter(@Nullable List<AppEntity> data, BaseActivity activity,
                           boolean ignoreMode) {
        super(R.layout.item_game_update, data);
        this.activity = activity;
        this.backgroundSecondColor = AppPreferences.getSkinColorValue();
        // A single popup serves every row; the click handler sets its app and position before each
        // showing.
        actionPop = new AppActionPopup(activity, this);

        this.ignoreMode = ignoreMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, final AppEntity entity) {
        ImageView appIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(activity,
                entity.getIcon(),
                appIcon,
                R.drawable.ic_loading, 5);

        ProgressButton btnDownload = (ProgressButton) holder.getView(R.id.btn_update);
        btnDownload.setmBackgroundSecondColor(backgroundSecondColor);
        btnDownload.setTextColor(Color.WHITE);
        if (ignoreMode) {
            btnDownload.setCurrentText("取消忽略");
        } else {
            DownloadEntity downloadEntity = DownloadManager2.getDownload(entity.getAppId(), entity.getVersionCode());
            // With no record, or a record with status -1, the button offers a download. Status 0
            // shows downloading and status 1 a continue label. Any other status shows extracting
            // when the unzip size is positive, the zip status is not 1 and extraction was not
            // cancelled, and otherwise the text_pause string.
            if (downloadEntity != null && downloadEntity.getStatus() != -1) {
                if (downloadEntity.getStatus() == 0) {
                    btnDownload.setCurrentText(activity.getString(R.string.text_downloading));
                } else if (downloadEntity.getStatus() == 1) {
                    btnDownload.setCurrentText("继续");
                } else if (downloadEntity.getmUnzipSize() > 0 && downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                    btnDownload.setCurrentText(activity.getString(R.string.text_extracting));
                } else {
                    btnDownload.setCurrentText(activity.getString(R.string.text_pause));
                }
            } else {
                btnDownload.setCurrentText(activity.getString(R.string.text_downLoad));
            }
        }

        // The entity is stored as the tag of ll_action, and btn_update is registered so its taps
        // reach the adapter's child-click listener with this row's position.
        holder.setText(com.leto.game.fcm.R.id.tv_title, entity.getTitle())
                .setText(R.id.tv_version, entity.getOldVersion() + activity.getString(R.string.text_version_to) + entity.getVersion())
                .setText(R.id.tv_progress, DensityUtils.formatFileSize(entity.getSize()))
                .setTag(R.id.ll_action, entity)
                .addOnClickListener(R.id.btn_update);
        ExpandTextView textView = holder.getView(R.id.tv_update_info);
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the notes view.
        if (TextUtils.isEmpty(entity.getUpdateInfo())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(entity.getUpdateInfo());
            textView.setVisibility(View.VISIBLE);
        }
        ImageView btnActionShow = holder.getView(R.id.btn_actionShow);
        if (ignoreMode) {
            btnActionShow.setVisibility(View.GONE);
        } else {
            btnActionShow.setColorFilter(activity.getResources().getColor(R.color.colorIconWhite));
            btnActionShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPop.setApp(entity);
                    // getLayoutPosition is read when the menu is clicked, so the popup gets the
                    // row's current position even if rows moved after binding.
                    actionPop.setPosition(holder.getLayoutPosition());
                    actionPop.showAtAnchor(v);
                }
            });
        }
    }
}
