/*
 * Holds the game list and a fromRemote flag; GameDataStore.getGameInfo scans this list linearly
 * and treats a null list as having no games.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.util.List;

/**
 * The game list the server gives the game centre (get_game_info).
 */
public class CmGameSdkInfo {

    private List<GameInfo> gameList;
    private boolean fromRemote;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }
}
