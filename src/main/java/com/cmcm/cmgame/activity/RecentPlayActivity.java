/*
 * Shows recently played games in a grid, followed, when any exist, by a header row and the games
 * related to the most recent one. The adapter is created in initView and filled in loadData, so
 * initView must run first. Tapping a game reports a click under the guess label, and the back
 * button finishes the activity.
 */
package com.cmcm.cmgame.activity;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.ClickReporter;
import com.cmcm.cmgame.search.RelatedGameLoader;
import com.cmcm.cmgame.search.SearchResultAdapter;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class RecentPlayActivity extends BaseActivity2 {

    private RecyclerView recyclerView;
    private SearchResultAdapter gameAdapter;
    private ArrayList<GameInfo> gameList = new ArrayList<>();
    private RelatedGameLoader recentGameHelper;

    /**
     * Column count of the grid layout manager; the span lookup also returns it for every position.
     */
    private int spanCount = 4;

    @Override
    public int getContentViewRsId() {
        return R.layout.cmgame_sdk_activity_recent_play;
    }

    @Override
    public void loadData() {
        recentGameHelper = new RelatedGameLoader();
        List<GameInfo> sourceList = CmGameSdk.getLastPlayGameInfoList();
        // With no recent games, no related-game lookup happens, and the adapter still receives the
        // empty list.
        if (sourceList != null && sourceList.size() > 0) {
            for (GameInfo info : sourceList) {
                // Every recent entry is marked with show type 0 before display.
                info.setShowType(0);
            }
            gameList.addAll(sourceList);

            // Related games are looked up only for the first entry of the recent list.
            ArrayList<GameInfo> guessGames = recentGameHelper.loadGameInfos(sourceList.get(0).getGameId());

            if (guessGames != null && guessGames.size() > 0) {
                // A synthetic GameInfo with show type 100, named with the guess string, sits
                // between the two groups as a header row.
                GameInfo header = new GameInfo();
                header.setShowType(100);
                header.setName(getString(R.string.cmgame_sdk_search_guess));
                gameList.add(header);
                gameList.addAll(guessGames);
            }
        }
        gameAdapter.setData(gameList, "");
    }

    @Override
    public void init() {
        DeviceUtils.setStatusBar(this, Color.WHITE, true);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recentPlayRecyclerView);

        gameAdapter = new SearchResultAdapter(false, new SearchResultAdapter.OnGameClickListener() {
            @Override
            public void onGameClick(GameInfo item) {
                new ClickReporter().report(item.getName(), getString(R.string.cmgame_sdk_search_guess));
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every position spans all four columns, so each row holds one item.
                return spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gameAdapter);

        // Spacing of 14 dip, converted to pixels, is applied through the item decoration.
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration((int) DeviceUtils.dip2px(this, 14), 0, 4);
        recyclerView.addItemDecoration(spacingDecoration);

        View backButton = findViewById(R.id.navigation_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
