/*
 * H5GameActivity calls it from onDestroy with the whole seconds since the game page was created.
 */
package com.cmcm.cmgame;

/**
 * Told how long a game was played once the player leaves it.
 */
public interface IGamePlayTimeCallback {
    void gamePlayTimeCallback(String gameId, int playTimeInSeconds);
}
