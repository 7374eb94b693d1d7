/*
 * Holds the title and address of a link reference. ReferenceSpan draws it in the link color and
 * writes it as [url=link]title[/url].
 */
package com.chinalwb.are.model;

import java.io.Serializable;

public class LinkItem implements Serializable, ContentItem {

    private String mTitle;

    private String mLink;

    public LinkItem(String title, String link) {
        mTitle = title;
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }
}
