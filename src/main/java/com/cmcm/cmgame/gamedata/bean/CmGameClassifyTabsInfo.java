/*
 * Holds the tab list as read from JSON; each tab has a name and the ids of its games, which
 * resolve to GameInfo objects through GameDataStore.getGameInfo.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.util.List;

/**
 * The game centre's category tabs (get_style3_tabs): each tab names its games by id.
 */
public class CmGameClassifyTabsInfo {

    private List<Tab> tabs;
    private boolean fromRemote;

    public List<Tab> getTabs() {
        return tabs;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public static class Tab {
        private String name;
        private List<String> gameIdList;

        public String getName() {
            return name;
        }

        /**
         * Ids only; an id that is not in the current game list resolves to null and must be
         * skipped.
         */
        public List<String> getGameIdList() {
            return gameIdList;
        }
    }
}
