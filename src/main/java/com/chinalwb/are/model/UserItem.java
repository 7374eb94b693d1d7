/*
 * AtItem for a user; getAtText prefixes the title with @, so the title abc gives @abc.
 */
package com.chinalwb.are.model;

public class UserItem extends AtItem {
    public UserItem(long id, String title) {
        super(id, title);
    }

    public String getAtText() {
        return "@" + getTitle();
    }
}
