/*
 * Callback interface; AREditText calls it only with a non-empty list of inserted tag names.
 */
package com.chinalwb.are.callback;

import java.util.List;

/**
 * Told the names of the tags just inserted into the editor's text.
 */
public interface OnTagInsertListener {
    void onTagInsert(List<String> tags);
}
