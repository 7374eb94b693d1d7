/*
 * Toggles fake-bold on the tab text's paint, on when a tab is selected and off when it is
 * unselected; a null anywhere in the chain skips the change.
 */
package com.norvinor.website.ui.activity

import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout

class TabBoldListener: TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.getTabView()?.textView?.paint?.let {
            it.isFakeBoldText = false
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.getTabView()?.textView?.paint?.let {
            it.isFakeBoldText = true
        }
    }
}
