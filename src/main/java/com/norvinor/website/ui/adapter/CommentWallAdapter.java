/*
 * Binds comment-wall entries, taken through getItem of LoadMoreListAdapter, into RecyclerView rows
 * showing app icon, title, a star rating tinted with the saved skin colour, UBB-formatted content,
 * like count and author. Content height is capped by a pseudo-random max line count that is picked
 * once per position and cached, so rebinding a position reuses it. Tapping the app area or the
 * content opens AppDetailXuanTingActivity with an AppEntity carrying the app id and title. Tapping
 * the user area opens UserInfoActivity for the author.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CommentWallEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.CustomView.StarBarView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;

import java.util.Random;

/**
 * 类描述： 评论墙列表
 *
 */

public class CommentWallAdapter extends LoadMoreListAdapter<CommentWallEntity, CommentWallAdapter.CommentViewHolder> {

    private final BaseActivity activity;
    private Random random;
    /**
     * Keyed by adapter position, not by entity, so a cached limit stays with the position even if
     * different data is bound there.
     */
    private SparseIntArray maxLinesCache;

    public CommentWallAdapter(BaseActivity activity) {
        this.activity = activity;
        this.random = new Random();
        this.maxLinesCache = new SparseIntArray();
    }

    @Override
    protected void bindItem(CommentViewHolder holder, int position) {
        final CommentWallEntity model = getItem(position);

        // A null item leaves the row showing whatever was last bound to it.
        if (model != null) {
            ImageLoader.loadCornerImage(activity, model.getIcon(), holder.iconView, R.mipmap.app_default_icon, 5);
            ImageLoader.loadPlaceholderCroppedImage(activity, model.getAvatar(), holder.avatarView, R.mipmap.img_default);
            holder.titleView.setText(model.getTitle());
            holder.starBar.setStarMark(model.getStar());
            // The star bar gets two colours, md_grey_50 and the current skin colour, so it follows
            // theme changes on every bind.
            holder.starBar.setStarColors(activity.getResources().getColor(R.color.md_grey_50), AppPreferences.getSkinColorValue());
            holder.contentView.setUbbText(model.getContent());
            // This is read right after new text is set. Android returns 0 when the view has no
            // layout yet, and 0 counts as even.
            int lineCount = holder.contentView.getLineCount();
            int maxLines;
            // indexOfKey returns a negative value when the position has no cached entry.
            if (maxLinesCache.indexOfKey(position) > -1) {
                maxLines = maxLinesCache.get(position);
            } else {
                // Parity picks the range: an even count gives 10 plus 0–9, so 10–19 lines; an odd
                // count gives 30 plus 0–19, so 30–49 lines. For example, lineCount 0 and nextInt 4
                // give 14.
                if (lineCount % 2 == 0) {
                    maxLines = 10 + random.nextInt(10);
                } else {
                    maxLines = 30 + random.nextInt(20);
                }
                maxLinesCache.put(position, maxLines);
            }
            holder.contentView.setMaxLines(maxLines);
            holder.goodIconView.setImageResource(R.drawable.ic_list_good);
            holder.goodCountView.setText(model.getGood() + "");
            holder.nickNameView.setText(model.getNickName());


            // Builds the same "extra_app" intent as the content listener, so both areas lead to
            // the same detail screen.
            holder.appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppEntity app = new AppEntity();
                    app.setAppId(model.getAppId());
                    app.setTitle(model.getTitle());
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppEntity app = new AppEntity();
                    app.setAppId(model.getAppId());
                    app.setTitle(model.getTitle());
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.startActivity(activity, model.getUserId());
                }
            });
        }
    }

    @Override
    protected CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Looks up every child view once when the holder is created, so bindItem only sets values.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout appLayout;
        RelativeLayout userLayout;
        ImageView iconView;
        TextView titleView;
        StarBarView starBar;
        CheckOverSizeTextView contentView;
        ImageView goodIconView;
        TextView goodCountView;
        ImageView avatarView;
        TextView nickNameView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            appLayout = itemView.findViewById(R.id.layout_app);
            userLayout = itemView.findViewById(R.id.layout_user);
            iconView = itemView.findViewById(R.id.list_item_header);
            titleView = itemView.findViewById(R.id.list_item_caption);
            starBar = itemView.findViewById(R.id.mark_star);
            contentView = itemView.findViewById(R.id.list_item_content);
            goodIconView = itemView.findViewById(R.id.list_item_good_icon);
            goodCountView = itemView.findViewById(R.id.list_item_good_count);
            avatarView = itemView.findViewById(R.id.list_item_avatar);
            nickNameView = itemView.findViewById(R.id.list_item_nickname);

        }
    }
}
