/*
 * Single-method listener whose one string argument carries the account's login information.
 */
package com.cmcm.cmgame;

/**
 * Told the account's restore payload whenever the game centre's account changes.
 */
public interface IGameAccountCallback {
    void onGameAccount(String loginInfo);
}
