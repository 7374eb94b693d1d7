/*
 * Answers load-more: it ends loading once CustomActivity's last page came back empty, otherwise it
 * requests the page after the reported pageIndex.
 */
package com.norvinor.website.ui.activity

import com.norvinor.website.ui.adapter.HomeUiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter

class CustomActivityLoadMoreListener(private val adapter: HomeUiAdapter,private val activity: CustomActivity):BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        if(activity.noMoreData)adapter.loadMoreEnd()
        else activity.loadPage(activity.pageIndex + 1)
    }

}
