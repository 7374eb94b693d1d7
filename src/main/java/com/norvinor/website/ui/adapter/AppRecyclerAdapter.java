/*
 * Binds AppEntity cards for a load-more RecyclerView list built on LoadMoreListAdapter. Each card
 * can show a section header where the entry type changes from the previous card, plus a tag icon,
 * cover, title, subtitle, synopsis, tags, a size line and a download button bound by
 * DownloadButtonHelper. Tapping the detail area can send a broadcast and can finish the host
 * activity, then opens the detail screen with the entity. Call the setters before the list is
 * bound, because the flags are read during binding and on each click.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;
import java.util.Random;

public class AppRecyclerAdapter extends LoadMoreListAdapter<AppEntity, AppRecyclerAdapter.AppCardHolder> {
    private final BaseActivity activity;
    /**
     * A single Intent is reused for every card; each click overwrites its "extra_app" extra and
     * its flags before starting it.
     */
    private final Intent detailIntent;
    private final String[] tips;
    /**
     * Besides turning on headers, this flag makes every card click send the broadcast.
     */
    private boolean showSectionHeaders;
    private boolean broadcastOnOpen;
    /**
     * Defaults to true, so opening a card finishes the host activity unless setFinishOnOpen(false)
     * is called.
     */
    private boolean finishOnOpen = true;

    public AppRecyclerAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
        Resources res = activity.getResources();
        tips = res.getStringArray(R.array.user_assistant_tips);
        String tip= tips[new Random().nextInt(8)];
        detailIntent = new Intent(this.activity, AppDetailXuanTingActivity.class);
    }

    public void setFinishOnOpen(boolean finishOnOpen) {
        this.finishOnOpen = finishOnOpen;
    }

    public void setShowSectionHeaders(boolean showSectionHeaders) {
        this.showSectionHeaders = showSectionHeaders;
    }

    @Override
    public void bindItem(AppCardHolder holder, int position) {
        final AppEntity app = getItem(position);
        // Positions without an item, such as load-more placeholders, are left unbound.
        if (app == null) {
            return;
        }

        // The header is hidden first because the holder may be recycled from a card that showed
        // one.
        holder.sectionHeader.setVisibility(View.GONE);
        // A header appears on the first card and wherever the type differs from the previous card.
        // For types [1, 1, 2], headers show at positions 0 and 2. Type 1 uses one title string and
        // every other type uses the second.
        if (showSectionHeaders && (position == 0 || getItem(position - 1).getType() != app.getType())) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
            holder.sectionHeader.setBackgroundColor(AppPreferences.getSkinColorValue());
            if (app.getType() == 1) {
                holder.sectionHeader.setText(R.string.title_recommend5);
            } else {
                holder.sectionHeader.setText(R.string.title_recommend6);
            }
        }

        int imageId = DensityUtils.getTagIconRes(app.getTag());
        // A resource id of 0 means the tag has no icon. The bitmap is cleared so a recycled holder
        // does not keep the previous card's icon.
        if (imageId != 0) {
            holder.typeIcon.setImageResource(imageId);
        } else {
            holder.typeIcon.setImageBitmap(null);
        }
        // Loads the cover with a corner radius of 5, using the default app icon resource as the
        // placeholder.
        ImageLoader.loadCornerImage(activity, app.getIcon(), holder.cover, R.mipmap.ic_app_default, 5);
        String subtitle = app.getShowSubtitle();
        holder.titleView.setText(app.getShowTitle());
        if (StringUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        }
        holder.subtitleView.setText(subtitle);
        // The synopsis view is collapsed when the text is null or empty, so the card does not keep
        // blank space for it.
        if (TextUtils.isEmpty(app.getSubjectSynopsis())) {
            holder.synopsisText.setVisibility(View.GONE);
        } else {
            holder.synopsisText.setText(app.getSubjectSynopsis());
            holder.synopsisText.setVisibility(View.VISIBLE);
        }
        holder.detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast is sent before finishing and before starting the detail screen.
                // finish() only schedules the activity's end, so startActivity on the same
                // activity still works afterwards.
                if (showSectionHeaders || broadcastOnOpen) {
                    Intent intent = new Intent(BroadcastActions.getAction(activity, 10));
                    activity.sendBroadcast(intent);
                }
                if (finishOnOpen) {
                    activity.finish();
                }
                detailIntent.putExtra("extra_app", app);
                // setFlags replaces all earlier flags on the shared intent. REORDER_TO_FRONT
                // brings an existing detail activity in the task to the front instead of stacking
                // a new one.
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(detailIntent);
            }
        });

        // The button carries its entity as a tag, and DownloadButtonHelper then sets its state and
        // click handling for that app.
        holder.downloadButton.setTag(app);
        DownloadButtonHelper.bindAppButton(app, holder.downloadButton, activity);
        java.util.List<String> tags = TagLayoutHelper.Companion.parseTags(app.getTag());
        String tagsText = TagLayoutHelper.Companion.joinTags(tags);
        TagLayoutHelper.Companion.addTags(holder.tagsContainer, tags, 1);
        // H5 games show only the joined tags; other games append " · " and the formatted file
        // size, giving the tags text followed by the size.
        String sizeText = GameTypeEnum.Companion.fromCode(app.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5 ? tagsText : tagsText + " · " + DensityUtils.formatFileSize(app.getSize());
        holder.sizeText.setText(sizeText);
    }

    @Override
    public AppCardHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aiwu_card_app, parent, false);
        return new AppCardHolder(itemView);
    }

    /**
     * Looks up every child view once when the card is created, so bindItem only sets values.
     */
    class AppCardHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView subtitleView;
        TextView sectionHeader;
        EllipsizeTextView titleView;
        LinearLayout tagsContainer;
        TextView sizeText;
        ImageView typeIcon;
        ProgressButtonColor downloadButton;
        RelativeLayout detailContainer;
        TextView synopsisText;

        AppCardHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            tagsContainer = itemView.findViewById(R.id.ll_tags);
            downloadButton = itemView.findViewById(R.id.btn_download);
            sizeText = itemView.findViewById(R.id.tv_status);
            sectionHeader = itemView.findViewById(R.id.sectionHeader);
            typeIcon = itemView.findViewById(R.id.iv_type);
            detailContainer = itemView.findViewById(R.id.rl_detail_container);
            synopsisText = itemView.findViewById(R.id.tv_synopsis);
        }
    }

}
