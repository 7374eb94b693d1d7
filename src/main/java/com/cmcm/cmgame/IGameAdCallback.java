/*
 * Single-method listener that receives the game id, then the ad type and the ad action as integer
 * codes.
 */
package com.cmcm.cmgame;

/**
 * Told of the ad actions (shown, clicked, closed ...) inside a game.
 */
public interface IGameAdCallback {
    void onGameAdAction(String gameId, int adType, int adAction);
}
