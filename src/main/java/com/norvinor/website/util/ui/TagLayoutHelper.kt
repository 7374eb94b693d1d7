/*
 * Stateless helpers for game tags. parseTags splits the stored string into names, joinTags makes
 * display text from them, and addTags builds chip views for a layout. addTags takes its tag colour
 * from the current skin colour when style 0 is asked for.
 */
package com.norvinor.website.util.ui

import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.CustomView.BorderTextView

/**
 * The tag line of the game rows: a game's tags come as one "|"-separated string; they are shown
 * joined in a text and as small chips in a layout.
 */
class TagLayoutHelper {

    companion object {
        /** At most this many chips are shown. */
        private const val MAX_CHIPS = 3

        /**
         * "RPG|策略|" gives [RPG, 策略]; null or blank gives an empty list.
         */
        fun parseTags(tag: String?): MutableList<String> {
            val tags = ArrayList<String>()
            if (tag.isNullOrBlank()) return tags
            // Kotlin's split with a String delimiter is literal, so "|" is not treated as a regex;
            // e.g. "RPG| |Puzzle|" gives [RPG, Puzzle], as blank and empty parts are dropped.
            for (part in tag.split("|")) {
                val name = part.trim()
                if (name.isNotEmpty()) tags.add(name)
            }
            return tags
        }

        /**
         * The tags in one text, separated by spaces: [RPG, 策略] gives "RPG 策略".
         */
        fun joinTags(tags: List<CharSequence>?): String {
            if (tags == null) return ""
            // Tags are not trimmed or filtered here; an empty list gives "".
            return tags.joinToString(" ")
        }

        /**
         * Replaces the layout's children with one chip per tag (the first three). Style 0 draws
         * the chips in the theme colour, any other style in grey.
         */
        fun addTags(layout: ViewGroup?, tags: List<CharSequence>?, style: Int) {
            if (layout == null) return
            // Children are removed before the null check, so a null tag list leaves the layout
            // empty.
            layout.removeAllViews()
            if (tags == null) return
            val context = layout.context
            val density = context.resources.displayMetrics.density
            // The skin colour is read once per call, so chips added earlier do not change when the
            // skin changes later.
            val color = if (style == 0) AppPreferences.getSkinColorValue() else Color.parseColor("#999999")
            for ((index, tag) in tags.withIndex()) {
                // Extra tags are skipped; e.g. five tags show the first three.
                if (index >= MAX_CHIPS) break
                // Sizes are given in dp and converted to whole pixels by truncation; e.g. at
                // density 2.75, 3dp becomes 8px.
                val chip = BorderTextView(context, (3 * density).toInt(), (3 * density).toInt())
                chip.setStateColors(color, color)
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                chip.text = tag
                chip.setPadding((4 * density).toInt(), (1 * density).toInt(), (4 * density).toInt(), (1 * density).toInt())
                // Each chip wraps its text and gets a 4dp right margin, so the last chip also
                // carries one.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = (4 * density).toInt()
                layout.addView(chip, params)
            }
        }
    }
}
