/*
 * Callback interface; AREditText calls it only with a non-empty list of removed tag names.
 */
package com.chinalwb.are.callback;

import java.util.List;

/**
 * Told the names of the tags just removed from the editor's text.
 */
public interface OnTagDeleteListener {
    void onTagDelete(List<String> tags);
}
