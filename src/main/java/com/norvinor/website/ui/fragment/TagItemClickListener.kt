/*
 * Removes a tapped image from the comment dialog. On a reply, remote images go through the
 * fragment's deleteImage; local ones, or any image when there is no reply, are dropped from the
 * list directly.
 */
package com.norvinor.website.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView

class TagItemClickListener(
    private val recyclerView: RecyclerView,
    private val postFragment: PostCommentDialogFragment
) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
        // Rejects positions outside 0..size-1, which also covers an empty list.
        if (i < 0 || i > postFragment.imagePathList.size - 1) {
            return
        }
        val imagePath = postFragment.imagePathList[i]
        // A remote path needs an id in imagePathMap; an http path with no entry there is left
        // untouched.
        if (imagePath.startsWith("http") && postFragment.replyUserId != null) {
            var imageId = postFragment.imagePathMap[imagePath]
            if (imageId != null) {
                postFragment.deleteImage(i, imageId)
            }
        } else {
            postFragment.imagePathList.removeAt(i)
            recyclerView.adapter?.notifyDataSetChanged()
            // Once the last image is removed, the fragment refreshes its image area.
            if (postFragment.imagePathList.isEmpty()) {
                postFragment.updateImageList()
            }
        }
    }
}
