/*
 * Serializable record of one game from the server's game list: ids, display texts, page address,
 * type tags, optional per-game ad slots and how a list shows it. Only the id, name and show type
 * have setters here; the other fields have none in this class. getTypeTagList never returns null,
 * so callers can loop over tags without a check. The nested H5Extend carries the per-game ad slot
 * ids.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One game of the game list: its page address and what the lists show of it.
 */
public class GameInfo implements Serializable {

    private String gameId;
    private String name;
    private String iconUrlSquare;
    private String slogan;
    private String gameUrl;
    private List<String> typeTagList;
    /**
     * Null when the game has no ad slots of its own.
     */
    private H5Extend h5Extend;
    /** How a list shows the row: 0 a game, 100 a title row. */
    private int showType;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrlSquare() {
        return iconUrlSquare;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public List<String> getTypeTagList() {
        // A missing tag list yields a new empty list on each call, so adding to the result changes
        // the stored game only when a list was already set.
        return typeTagList == null ? new ArrayList<String>() : typeTagList;
    }

    public H5Extend getH5Extend() {
        return h5Extend;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * The game's own ad slots, used instead of the app-wide ones when set.
     */
    public static class H5Extend implements Serializable {
        /**
         * Each id is its own field and any of them may be left unset.
         */
        private String rewardVideoID;
        private String fullVideoID;
        private String expressInteractionID;

        public String getRewardVideoID() {
            return rewardVideoID;
        }

        public String getFullVideoID() {
            return fullVideoID;
        }

        public String getExpressInteractionID() {
            return expressInteractionID;
        }
    }
}
