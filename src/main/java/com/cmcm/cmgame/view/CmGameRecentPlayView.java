/*
 * Shows one grid row of recently played games and hides itself when there are none.
 * refreshRecentPlays takes the list from CmGameSdk, cuts or pads it to spanCount entries and hands
 * it to the private adapter. The adapter binds icons and names and launches a game on tap. A local
 * broadcast on the notify-change action triggers a delayed refresh, and the more button opens the
 * full recent-play screen.
 */
package com.cmcm.cmgame.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.activity.RecentPlayActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.ClickReporter;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameLauncher;
import com.cmcm.cmgame.utils.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CmGameRecentPlayView extends RelativeLayout {

    private RecyclerView recyclerView;
    private Context context;
    private GameAdapter adapter;
    private View moreButton;
    /**
     * Column count, and also the exact number of items shown, since the list is cut or padded to
     * it.
     */
    private int spanCount = 5;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts to this view's queue, so the refresh runs 500 ms later on the UI thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshRecentPlays();
                }
            }, 500);
        }
    };

    public CmGameRecentPlayView(Context context) {
        this(context, null);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties broadcast delivery to the time
        // the view is in a window.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("cmgamesdk_notifychange"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void refreshRecentPlays() {
        List<GameInfo> lastPlayGameInfos = CmGameSdk.getLastPlayGameInfoList();
        // An empty or null history hides the view and leaves the adapter's previous items in
        // place.
        if (lastPlayGameInfos == null || lastPlayGameInfos.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        ArrayList<GameInfo> gameInfos = new ArrayList<>();

        if (lastPlayGameInfos != null && lastPlayGameInfos.size() > 0) {
            // With 8 recent games only the first 5 are shown; with 2, three blank GameInfo
            // placeholders fill the row.
            if (lastPlayGameInfos.size() > spanCount) {
                gameInfos.addAll(lastPlayGameInfos.subList(0, spanCount));
            } else {
                gameInfos.addAll(lastPlayGameInfos);

                for (int i = lastPlayGameInfos.size(); i < spanCount; i++) {
                    // Placeholders have no name, so bindGameHolder leaves their text unset.
                    gameInfos.add(new GameInfo());
                }
            }

            // Related games are requested for the entry at index 0 on every refresh.
            GameInfo gameInfo = lastPlayGameInfos.get(0);
            GameDataRequest.requestRelatedGames("favorite_page"
                    , gameInfo.getGameId());
        } else {
            for (int i = 0; i < spanCount; i++) gameInfos.add(new GameInfo());
        }
        adapter.setGames(gameInfos);
    }

    /**
     * initViews must run before refreshRecentPlays, because the refresh writes into the adapter
     * that initViews creates.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_item_last_play, this, true);

        initViews();
        refreshRecentPlays();

        LocalBroadcastManager.getInstance(this.context).registerReceiver(refreshReceiver, new IntentFilter("cmgamesdk_notifychange"));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
        moreButton = findViewById(R.id.cmgame_sdk_recent_play_more_btn);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClickReporter().reportClick(13);
                Intent intent = new Intent(context, RecentPlayActivity.class);
                // NEW_TASK lets the activity start even if the stored context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        adapter = new GameAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

        // Item gap of 7 dp in pixels, used by the decoration across spanCount columns.
        int spacing = (int) DeviceUtils.dip2px(context, 7.0F);

        recyclerView.addItemDecoration(new GridSpacingDecoration(
                spacing,
                spanCount
        ));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps its own copy of the list, so later changes to the caller's list are not shown until
     * setGames runs again.
     */
    private class GameAdapter extends RecyclerView.Adapter {
        private ArrayList<GameInfo> games = new ArrayList<>();

        public void setGames(ArrayList<GameInfo> gameInfos) {
            this.games.clear();
            this.games.addAll(gameInfos);
            // Every item is rebound, since the whole list is replaced.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindGameHolder((GameViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createGameHolder(parent, viewType);
        }

        @NonNull
        public GameViewHolder createGameHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout params on the item XML's root are not
            // applied.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_last_play_game, null);
            return new GameViewHolder(linearLayout);
        }

        public void bindGameHolder(@NonNull GameViewHolder holder, int position) {
            GameInfo info = games.get(position);
            ImageLoader.load(holder.iconImg.getContext(), info.getIconUrlSquare()
                    , holder.iconImg
                    , position % 2 == 0 ? R.drawable.cmgame_sdk_game_default : R.drawable.cmgame_sdk_game_default_2);
            if (!TextUtils.isEmpty(info.getName())) {
                holder.nameText.setText(info.getName());
            }

            // A new listener is set on each bind and captures that position's GameInfo, so a
            // recycled holder launches the game it currently shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClickReporter().reportPlayHistory(
                            info.getName()
                            , v.getContext().getString(R.string.cmgame_sdk_play_history));
                    GameLauncher.launch(info, null);
                }
            });
        }
    }

    /**
     * Caches the icon and name views, which are looked up once per inflated item.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iconImg;
        TextView nameText;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconImg = itemView.findViewById(R.id.game_icon_img);
            nameText = itemView.findViewById(R.id.game_name_tv);
        }
    }
}
