/*
 * Single-method listener; H5GameActivity passes a JSON object with gameId, gameName and playTime.
 */
package com.cmcm.cmgame;

/**
 * Told, as JSON, about the game the player just left.
 */
public interface IGameExitInfoCallback {
    void gameExitInfoCallback(String gameExitInfo);
}
