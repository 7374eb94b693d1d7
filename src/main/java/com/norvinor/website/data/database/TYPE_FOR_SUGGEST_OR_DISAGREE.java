/*
 * Maps each record category to the integer stored in the type column, from 1 for games to 5 for
 * topics.
 */
package com.norvinor.website.data.database;

public enum TYPE_FOR_SUGGEST_OR_DISAGREE {

    TYPE_FOR_GAME(1),
    TYPE_FOR_COMMENT(2),
    TYPE_FOR_IGNORE_UPDATE(3),
    TYPE_FOR_SUBJECT(4),
    TYPE_FOR_TOPIC(5);

    private int type;

    TYPE_FOR_SUGGEST_OR_DISAGREE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
