/*
 * A mutable Serializable draft whose title and content are never null: they start empty and their
 * setters turn null into an empty string. id and time keep whatever the caller sets, starting at
 * 0, and checked starts false.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;

/**
 * A topic draft kept in the local topic_draft table; checked marks it for deletion in the draft
 * list and is never stored.
 */
public class TopicDraftEntity implements Serializable {
    private int id;
    private String title = "";
    private String content = "";
    /**
     * Last save time in milliseconds.
     */
    private long time;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Null becomes an empty string, as in setContent, so getTitle never returns null.
        this.title = title == null ? "" : title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
