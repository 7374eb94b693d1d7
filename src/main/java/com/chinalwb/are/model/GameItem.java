/*
 * Subtype of AtItem that adds nothing; ReferenceSpan recognizes its class and writes it as an
 * [app] element.
 */
package com.chinalwb.are.model;

public class GameItem extends AtItem {
    public GameItem(long id, String title) {
        super(id, title);
    }
}
