/*
 * Supplies comment tags by splitting the stored string on "|"; an empty string yields a single
 * empty tag.
 */
package com.norvinor.website.ui.fragment

import com.norvinor.website.settings.AppPreferences as ShareManager

object TagListProvider : (() -> List<String>) {
    override fun invoke(): List<String> {
        return ShareManager.getCommentTag().split("|").let {
            ArrayList(it)
        }
    }
}
