/*
 * Pairs a UBB tag kind, one of the UBB_TAG_* constants 1 to 6, with its content, which is held as
 * a plain Object with no type tied to the tag by this class.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;

public class TopicUbbTagEntity implements Serializable {

    public static final int UBB_TAG_TEXT = 1;
    public static final int UBB_TAG_IMG = 2;
    public static final int UBB_TAG_APP = 3;
    public static final int UBB_TAG_ALBUM = 4;
    public static final int UBB_TAG_HIDE = 5;
    public static final int UBB_TAG_LINK = 6;

    /**
     * The annotation has no members or meta-annotations, so it marks tag values but enforces no
     * range.
     */
    public @interface UbbTag {

    }

    @UbbTag
    private int tag;
    private Object content;

    public TopicUbbTagEntity(@UbbTag int tag, Object content) {
        this.tag = tag;
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
