/*
 * Both values are final and set once by the constructor; nothing checks that the index lies inside
 * the stripped text or that the text is non-null.
 */
package com.norvinor.website.data.entity;

/**
 * A [Tag]text[/Tag] mark found in a text: where the tag text starts once the marks are removed,
 * and the text itself.
 */
public class Tag {
    private final int index;
    private final String text;

    public Tag(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }
}
