/*
 * Shows banned users for one session in two tabs, one fragment per ban type (0 and 1), inside a
 * ViewPager linked to a TabLayout tinted with the skin color. launch passes the session id as the
 * "session_id" extra, which is read lazily when onCreate first builds the fragments.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray

import com.norvinor.website.R
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.MainTabAdapter as BaseFragmentPagerAdapter
import com.norvinor.website.ui.fragment.ModeratorForbiddenUserListFragment
import com.norvinor.website.util.ui.activity.BaseActivity

class ModeratorForbiddenUserListActivity : BaseActivity() {
    companion object {
        fun launch(context: Context, sessionId: String) {
            val intent = Intent(context, ModeratorForbiddenUserListActivity::class.java)
            intent.putExtra("session_id", sessionId)
            context.startActivity(intent)
        }
    }

    private val mSessionId: String by lazy {
        intent.getStringExtra("session_id")
    }
    /**
     * Keyed by tab position; the adapter gets it together with titles in the same order, so
     * fragment 0 pairs with the first title.
     */
    private val fragments = SparseArray<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moderator_forbidden_user_list)
        showMessage("已封禁列表")
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.background = ColorDrawable(ShareManager.getSkinColorValue())
        val tabTitles = listOf("禁止发帖", "禁止评论")
        fragments.put(0, ModeratorForbiddenUserListFragment.newInstance(mSessionId, 0))
        fragments.put(1, ModeratorForbiddenUserListFragment.newInstance(mSessionId, 1))
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments, tabTitles)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        viewPager.currentItem = 0
        // Runs after the pager's adapter is set, so the tabs are built from that adapter.
        tabLayout.setupWithViewPager(findViewById(R.id.viewPager))
    }
}
