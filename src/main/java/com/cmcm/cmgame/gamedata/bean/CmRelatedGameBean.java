/*
 * Holds the id of one recommended game, as read from a server answer.
 */
package com.cmcm.cmgame.gamedata.bean;

/**
 * One related game recommended for a game or scene.
 */
public class CmRelatedGameBean {

    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
