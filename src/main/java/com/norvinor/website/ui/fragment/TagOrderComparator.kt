/*
 * Orders strings by the rank that map holds for their prefix up to and including tag.
 */
package com.norvinor.website.ui.fragment

class TagOrderComparator(
    private val tag: String,
    private val map: HashMap<String, Int>
) : Comparator<String> {
    override fun compare(s1: String?, s2: String?): Int {
        val index1 = getTagIndex(s1)
        val index2 = getTagIndex(s2)
        return index1 - index2
    }

    /**
     * Example with tag "#": "ab#c" gives i=2 and key "ab#". A match at index 0, no match, null or
     * an unmapped key all give 0.
     */
    fun getTagIndex(t: String?): Int {
        var index = 0
        val i = t?.indexOf(tag, 0, false) ?: 0
        if (i > 0) {
            val key = t!!.substring(0, i + tag.length)
            return map[key] ?: index
        } else {
            return index
        }
    }
}
