/*
 * Turns the related-game entries stored for one game id into full GameInfo objects marked for
 * display as normal game rows.
 */
package com.cmcm.cmgame.search;

import com.cmcm.cmgame.ad.GameDataStore;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class RelatedGameLoader {
    public RelatedGameLoader() {
    }

    public ArrayList<GameInfo> loadGameInfos(String loadGameId) {
        List<CmRelatedGameBean> cmRelatedGameBeans = GameDataStore.getRelatedGames(loadGameId);
        // Returns null rather than an empty list when no related entries exist; entries can still
        // all fail to resolve, giving an empty list.
        if (cmRelatedGameBeans != null && cmRelatedGameBeans.size() > 0) {
            ArrayList<GameInfo> gameList = new ArrayList<>();
            for (int i = 0; i < cmRelatedGameBeans.size(); i++) {
                CmRelatedGameBean bean = cmRelatedGameBeans.get(i);
                GameInfo gameInfo = GameDataStore.getGameInfo(bean.getGameId());
                // Ids with no GameInfo in the store are skipped.
                if (gameInfo != null) {
                    // 0 makes the search adapter render the item as a game row.
                    gameInfo.setShowType(0);
                    gameList.add(gameInfo);
                }
            }
            return gameList;
        }

        return null;
    }
}
