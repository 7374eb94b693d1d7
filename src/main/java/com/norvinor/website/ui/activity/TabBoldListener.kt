package com.norvinor.website.ui.activity

import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout

class TabBoldListener: TabLayout.c {

    override fun b(tab: TabLayout.f?) {

    }

    /**
     * The unselected tab's text goes back to normal weight.
     */
    override fun a(tab: TabLayout.f?) {
        tab?.e()?.textView?.paint?.let {
            it.isFakeBoldText = false
        }
    }

    /**
     * The selected tab is drawn with fake bold through its paint.
     */
    override fun c(tab: TabLayout.f?) {
        tab?.e()?.textView?.paint?.let {
            it.isFakeBoldText = true
        }
    }
}
