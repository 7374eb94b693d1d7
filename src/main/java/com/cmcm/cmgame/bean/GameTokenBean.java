/*
 * Read-only holder: it has no setters, so its two fields are filled only by whatever builds it
 * from the answer.
 */
package com.cmcm.cmgame.bean;

/**
 * A game token of one channel and its expiry (seconds since the epoch).
 */
public class GameTokenBean {

    private String game_token;
    private long expire_time;

    public String getGame_token() {
        return game_token;
    }

    public long getExpire_time() {
        return expire_time;
    }
}
