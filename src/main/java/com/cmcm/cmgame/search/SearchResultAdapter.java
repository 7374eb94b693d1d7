/*
 * RecyclerView adapter that shows search or favorite results as one list mixing section title rows
 * (show type 100) and game rows. getItemViewType passes each item's show type to
 * onCreateViewHolder, which picks the layout. Binding a game row walks back to the nearest title
 * to name its section, builds a report source with the row position, reports a show event, and
 * wires a click that notifies the listener, reports the click when a keyword is set and launches
 * the game.
 */
package com.cmcm.cmgame.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.SearchReporter;
import com.cmcm.cmgame.report.SearchReporter.ReportSource;
import com.cmcm.cmgame.utils.GameLauncher;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnGameClickListener clickListener;
    /**
     * Null means the favorite page; set by setData.
     */
    private String searchKeyword = "";
    /**
     * Chooses between the two title layouts in onCreateViewHolder.
     */
    private boolean useFirstTitleLayout;

    public interface OnGameClickListener {
        void onGameClick(GameInfo gameInfo);
    }

    private ArrayList<GameInfo> games = new ArrayList<>();

    public SearchResultAdapter(boolean useFirstLayout, OnGameClickListener clickListener) {
        this.clickListener = clickListener;
        this.useFirstTitleLayout = useFirstLayout;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The show type doubles as the view type: 100 gives a title row, any other value a game
        // row.
        return games.get(position).getShowType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final GameInfo gameInfo = games.get(position);

        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).titleView.setText(gameInfo.getName());
        } else if (viewHolder instanceof GameViewHolder) {
            GameViewHolder gameViewHolder = (GameViewHolder) viewHolder;

            ImageLoader.load(gameViewHolder.iconView.getContext(),
                    gameInfo.getIconUrlSquare(), gameViewHolder.iconView);

            gameViewHolder.titleView.setText(gameInfo.getName());

            StringBuilder builder = new StringBuilder();
            // Joins tags with a bar, e.g. tags puzzle and casual give puzzle | casual.
            for (int i = 0; i < gameInfo.getTypeTagList().size(); i++) {
                builder.append(gameInfo.getTypeTagList().get(i));
                if (i < gameInfo.getTypeTagList().size() - 1) {
                    builder.append(" | ");
                }
            }

            // With no title above this row the position is lowered by one, e.g. row 3 reports 2;
            // under a title the adapter position is kept, title rows included.
            int adapterPosition = viewHolder.getAdapterPosition();
            String titleName = findTitleName(adapterPosition);
            if (TextUtils.isEmpty(titleName)) {
                adapterPosition--;
            }
            // A null keyword names the favorite page; an empty keyword still counts as search.
            final ReportSource reportSource = new ReportSource(searchKeyword != null ? "search_page" :
                    "favorite_page", titleName, "v2", 0, adapterPosition);

            gameViewHolder.tagView.setText(builder);
            gameViewHolder.descView.setText(gameInfo.getSlogan());
            gameViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onGameClick(gameInfo);
                    }
                    // Clicks are reported only on the search page; show events below are sent on
                    // both pages.
                    if (searchKeyword != null) {
                        SearchReporter.getInstance().reportClick( gameInfo.getGameId(), searchKeyword,
                                gameInfo.getTypeTagList(),
                                reportSource.pageName, reportSource.tabName,
                                reportSource.templateVersion, reportSource.subType,
                                reportSource.position);
                    }
                    GameLauncher.launch(gameInfo, reportSource);
                }
            });
            // Runs on every bind, so a row scrolled back into view reports a show again.
            SearchReporter.getInstance().reportShow( gameInfo.getGameId(), searchKeyword,
                    gameInfo.getTypeTagList(), reportSource.pageName,
                    reportSource.tabName, reportSource.templateVersion,
                    reportSource.subType, reportSource.position);

        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 100:
                View titleView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        useFirstTitleLayout ? R.layout.cmgame_sdk_search_title_layout : R.layout.cmgame_sdk_search_title_layout2,
                        null);
                return new TitleViewHolder(titleView);
            case 0:
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cmgame_sdk_search_item_layout,
                        null);
                return new GameViewHolder(view);
        }
    }

    /**
     * Copies the items into the adapter's own list, so later changes to gameList do not affect it,
     * then redraws everything.
     */
    public void setData(ArrayList<GameInfo> gameList, String searchKeyword) {
        this.searchKeyword = searchKeyword;
        games.clear();
        games.addAll(gameList);
        notifyDataSetChanged();
    }

    /**
     * Scans back from position, inclusive, to the nearest title row; returns empty when none
     * exists or position is negative, e.g. -1 for a holder with no position.
     */
    private String findTitleName(int position) {
        while (position >= 0) {
            if (games.get(position).getShowType() == 100) {
                return games.get(position).getName();
            }
            position--;
        }
        return "";
    }

    /**
     * Looks up the game row's views once per inflated item so binding does not search the layout
     * again.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView titleView;
        private TextView tagView;
        private TextView descView;
        private TextView playButton;

        GameViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            iconView = itemView.findViewById(R.id.game_icon_img);
            titleView = itemView.findViewById(R.id.game_title_tv);
            tagView = itemView.findViewById(R.id.game_tag_tv);
            descView = itemView.findViewById(R.id.game_desc_tv);
            playButton = itemView.findViewById(R.id.play_btn);
        }
    }

    /**
     * Holds the one text view of a section title row.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.cmgame_sdk_tvTitle);
        }
    }
}
