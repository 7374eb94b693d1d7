/*
 * A Serializable bean whose strings start empty and whose tags start as an empty ArrayList, so
 * getters return null only after a setter has stored null. getTags hands out the stored list
 * itself, so adding to it changes the entity, and setTags keeps the caller's list rather than
 * copying it.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mini game shown in a home list block: opened by its game id in the mini-game center.
 */
public class MiniGameEntity implements Serializable {
    private String gameId = "";
    private String gameName = "";
    private String icon = "";
    private List<String> tags = new ArrayList<>();

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
