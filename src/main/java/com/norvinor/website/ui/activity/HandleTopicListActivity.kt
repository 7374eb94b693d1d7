/*
 * Shows a TopicListFragment for the session id that launch passes as "SESSION_ID", reloading page
 * 1 each time the activity resumes.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norvinor.website.R
import com.norvinor.website.ui.fragment.TopicListFragment
import com.norvinor.website.util.ui.activity.BaseActivity

class HandleTopicListActivity : BaseActivity() {
    companion object {
        fun launch(ctx:Context,sessionId:Int){
            val intent=Intent(ctx, HandleTopicListActivity::class.java)
            intent.putExtra("SESSION_ID",sessionId)
            ctx.startActivity(intent)
        }
    }

    private var sessionId: Int = 0
    /**
     * Lazy, so the fragment is built on first use; onCreate must assign sessionId before the
     * transaction touches this property, or the fragment gets 0.
     */
    private val mTopicListFragment: TopicListFragment by lazy {
        TopicListFragment.newInstance(sessionId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_topic_list)
        showToast("待操作帖子", false)
        sessionId = intent.getIntExtra("SESSION_ID", 0)
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, mTopicListFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        mTopicListFragment.loadTopics(1)
    }

    /**
     * super pops the fragment back stack first, then finish closes the activity, so a single back
     * press leaves the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
