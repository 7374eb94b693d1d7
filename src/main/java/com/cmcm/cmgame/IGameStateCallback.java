/*
 * H5GameActivity sends GAME_STATE_START when the page is created and GAME_STATE_EXIT when it is
 * destroyed.
 */
package com.cmcm.cmgame;

/**
 * Told when a game page changes state (see CmGameSdk.GAME_STATE_*).
 */
public interface IGameStateCallback {
    void gameStateCallback(int state);
}
