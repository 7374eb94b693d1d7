/*
 * Takes no arguments; GameView calls it once per view, on its first non-empty list fill.
 */
package com.cmcm.cmgame;

/**
 * Told when the game centre has shown its game list.
 */
public interface IGameListReadyCallback {
    void onGameListReady();
}
