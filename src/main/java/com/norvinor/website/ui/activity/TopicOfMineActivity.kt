/*
 * Hosts a TopicListFragment built from a nick name, avatar and honor name passed as intent extras.
 * start puts those extras, and onCreate reads them before the lazy fragment is first used, then
 * places the fragment in contentView.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvinor.website.R
import com.norvinor.website.ui.fragment.TopicListFragment
import com.norvinor.website.util.ui.activity.BaseActivity

class TopicOfMineActivity : BaseActivity() {

    private var mNickName = ""
    private var mAvatar = ""
    private var mHonorName = ""
    /**
     * Built on first access, which happens in onCreate after the three fields are filled; using it
     * any earlier would build the fragment with empty strings.
     */
    private val mTopicListFragment by lazy {
        TopicListFragment.newInstance(mNickName, mAvatar, mHonorName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_of_mine_layout)
        showToast("我的帖子", false)
        mNickName = intent.getStringExtra("nick_name")
        mAvatar = intent.getStringExtra("avatar")
        mHonorName = intent.getStringExtra("honor_name")
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.contentView, mTopicListFragment)
                .addToBackStack(null)
                .commit()
    }

    override fun onBackPressed() {
        // The fragment transaction was added to the back stack, so super pops it first; finish
        // then closes the activity rather than leaving an empty screen.
        super.onBackPressed()
        finish()
    }

    companion object {

        fun start(ctx: Context, nickName: String, avatar: String, honorName: String) {
            val intent = Intent(ctx, TopicOfMineActivity::class.java)
            intent.putExtra("nick_name", nickName)
            intent.putExtra("avatar", avatar)
            intent.putExtra("honor_name", honorName)
            ctx.startActivity(intent)
        }

    }

}
