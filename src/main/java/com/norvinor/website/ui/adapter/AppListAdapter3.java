/*
 * Binds a list of app entries to recycled item_app rows in an Android list. Each row shows an
 * icon, a title, an optional subtitle, tag chips, size info, a download button and an optional
 * rank number. update swaps in a new list and rank flag and triggers a redraw. getView then reads
 * the entry at each position and reuses a ViewHolder stored as the row's tag, so view lookups
 * happen only once per inflated row. The theme color is read once at construction and used for the
 * rank text and section header backgrounds. Tapping a row's detail area opens the detail screen
 * with the entry as an extra.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EllipsizeTextView;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter3 extends BaseAdapter {

    /**
     * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView iconView;
        EllipsizeTextView titleView;
        TextView subtitleView;
        ImageView tagIcon;
        LinearLayout tagContainer;
        ProgressButtonColor downloadButton;
        TextView infoView;
        TextView sectionHeader;
        RelativeLayout contentLayout;
        RelativeLayout detailArea;
        TextView rankView;
    }

    private final BaseActivity activity;
    /**
     * Starts empty so getCount returns 0 before the first update; update replaces this reference
     * with the caller's list rather than copying it.
     */
    private List<AppEntity> apps = new ArrayList<>();
    private boolean showRank;
    private boolean showGroupHeaders;
    private boolean broadcastOnClick;
    private final LayoutInflater inflater;
    /**
     * Read once in the constructor, so a skin color change made afterwards is not picked up by
     * this adapter.
     */
    private int themeColor;

    public AppListAdapter3(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeColor = AppPreferences.getSkinColorValue();
    }

    /**
     * data must be non-null, because getCount and getView call it directly.
     */
    public void update(List<AppEntity> data, boolean shouldShowRank) {
        apps = data;
        showRank = shouldShowRank;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a holder and the theme color on the rank view; recycled
        // rows keep both from their first bind.
        if (convertView == null) {
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.subtitleView = convertView.findViewById(R.id.tv_subtitle);
            holder.tagContainer = convertView.findViewById(R.id.ll_type);
            holder.downloadButton = convertView.findViewById(R.id.btn_download);
            holder.infoView = convertView.findViewById(R.id.tv_info);
            holder.sectionHeader = convertView.findViewById(R.id.sect_title);
            holder.tagIcon = convertView.findViewById(R.id.iv_tag);
            holder.detailArea = convertView.findViewById(R.id.rl_detail);
            holder.contentLayout = convertView.findViewById(R.id.rl_content);
            holder.rankView = convertView.findViewById(R.id.tv_rank);
            holder.rankView.setTextColor(themeColor);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final AppEntity app = (AppEntity) apps.get(position);
        // Reset first, because a recycled row may still show the header from a previous position.
        holder.sectionHeader.setVisibility(View.GONE);
        // A header appears at the first row and wherever the type differs from the row above, e.g.
        // types 1,1,2 give headers at positions 0 and 2; type 1 gets the version title and any
        // other type gets the suggest title.
        if (showGroupHeaders
                && (position == 0 || ((AppEntity) apps.get(position - 1)).getType() != app.getType())) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
            holder.sectionHeader.setBackgroundColor(themeColor);
            if (app.getType() == 1) {
                holder.sectionHeader.setText(R.string.detail_version);
            } else {
                holder.sectionHeader.setText(R.string.detail_suggest);
            }
        }
        // A zero resource id means no tag icon; clearing the bitmap stops a recycled row from
        // showing the previous app's icon.
        int tagDrawableRes = DensityUtils.getTagIconRes(app.getTag());
        if (tagDrawableRes != 0) {
            holder.tagIcon.setImageResource(tagDrawableRes);
        } else {
            holder.tagIcon.setImageBitmap(null);
        }
        ImageLoader.loadCornerImage(activity, app.getIcon(), holder.iconView, R.drawable.ic_app_placeholder, 5);
        String subtitle = app.getShowSubtitle();
        if (StringUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        }
        holder.titleView.setText(app.getShowTitle());
        // The listener captures this position's app, so it is reattached on every getView to
        // follow recycling; when the broadcast is sent, it goes out before the detail screen
        // starts.
        holder.detailArea.setOnClickListener(v -> {
            if (showGroupHeaders || broadcastOnClick) {
                final Intent intent = new Intent(BroadcastActions.buildAction(activity, 10));
                activity.sendBroadcast(intent);
            }
            final Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app", app);
            activity.startActivity(intent);
        });
        // Bind download button
        holder.downloadButton.setTag(app);
        DownloadButtonHelper.bindAppButton(app, holder.downloadButton, activity);
        // Build tag chips using TagLayoutHelper
        List<String> tagList = TagLayoutHelper.Companion.parseTags(app.getTag());
        String joined = TagLayoutHelper.Companion.joinTags(tagList);
        TagLayoutHelper.Companion.addTags(holder.tagContainer, tagList, 1);
        String infoText = joined;
        GameTypeEnum gtype = GameTypeEnum.Companion.fromCode(app.getGameClassType());
        // The size is appended for every type except H5, giving "<joined tags> · <formatted
        // size>"; H5 rows show only the joined tags.
        if (gtype != GameTypeEnum.GAME_TYPE_H5) {
            infoText = joined + " · " + DensityUtils.formatFileSize(app.getSize());
        }
        holder.infoView.setText(infoText);
        if (showRank) {
            holder.rankView.setVisibility(View.VISIBLE);
            // The displayed rank is the position plus 4, so the row at position 0 reads 4 and
            // position 2 reads 6.
            holder.rankView.setText((position + 4) + "");
        } else {
            holder.rankView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
