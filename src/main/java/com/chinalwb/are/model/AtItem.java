/*
 * Holds an id and a title that are set once in the constructor and have no setters. The user, tag,
 * game and subject items extend it, and the spans read both values when they build markup.
 */
package com.chinalwb.are.model;

import java.io.Serializable;

public abstract class AtItem implements Serializable, ContentItem {

    private long mId;

    private String mTitle;

    public AtItem(long id, String title) {
        mId = id;
        mTitle = title;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "AtItem{" +
                "mId=" + mId +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
