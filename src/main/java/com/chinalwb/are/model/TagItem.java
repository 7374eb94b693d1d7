/*
 * Subtype of AtItem that adds nothing; TagSpan recognizes it and writes it as a [Tag] element.
 */
package com.chinalwb.are.model;

public class TagItem extends AtItem {
    public TagItem(long id, String title) {
        super(id, title);
    }
}
