/*
 * Single-method listener that takes the clicked game's id first, then its display name.
 */
package com.cmcm.cmgame;

/**
 * Told which game the user clicked in the game centre.
 */
public interface IAppCallback {
    void gameClickCallback(String gameId, String gameName);
}
