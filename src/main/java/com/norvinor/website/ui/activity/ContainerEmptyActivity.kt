/*
 * Hosts any BaseFragment subclass chosen at launch by class name, passing a bundle through as its
 * arguments. Every companion launcher ends in launchWithName, which stores the name and bundle as
 * the "name" and "bundle" extras that onCreate reads back. The created fragment receives forwarded
 * activity results and gets the first chance to handle back presses. A touch outside the focused
 * EditText hides the keyboard.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.norvinor.website.R
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.norvinor.website.util.ui.activity.BaseFragment
import kotlinx.android.synthetic.main.activity_container_empty.*

class ContainerEmptyActivity : BaseActivity(),BaseFragment.FragmentBackPressListener{

    // Both lazy reads yield null if the activity was started without these extras.
    private val mClazzName by lazy { intent.getStringExtra("name") }
    private val mBundle by lazy { intent.getBundleExtra("bundle")  }

    var targetFragment:BaseFragment?=null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_empty)
        // Any failure, such as an unknown or null class name, leaves targetFragment null, so the
        // container stays empty and back acts normally.
        try {
            val clazz = Class.forName(this.mClazzName)
            targetFragment = BaseFragment.createFragment(clazz, this.mBundle)
            supportFragmentManager.beginTransaction().replace(content.id, targetFragment!!).commit()
        } catch (e: Exception) {
            e.printStackTrace()
            targetFragment = null
        }
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Compares the touch point with the EditText's window bounds; for an EditText at top 100
        // with height 50, y = 160 is outside and returns true.
        try{
            if (null != v && v is EditText) {
                val l = intArrayOf(0, 0)
                v.getLocationInWindow(l)
                val left = l[0]
                val top = l[1]
                val bottom = top + v.getHeight()
                val right = left + v.getWidth()
                if (event.x <= left || event.x >= right || event.y <= top || event.y >= bottom) {
                    return true
                }
                return false
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Null views, views that are not EditText, and thrown exceptions all return false.
        return false
    }

    /**
     * 事件分发
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, once per gesture, and the event is always passed on
        // afterwards.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                // v cannot be null here, because the check above returns true only for a non-null
                // EditText.
                ToastUtils.hideSoftInput(v!!.context, v)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to the hosted fragment after the activity's own handling.
        targetFragment?.onActivityResult(requestCode,resultCode,data)
    }

    override fun onBackPressed() {
        val targetFragment = this.targetFragment
        // The fragment gets first chance; returning true from interceptBackPress consumes the
        // press.
        if (targetFragment == null || !targetFragment.interceptBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onFragmentBackPressed() {
        // Goes back through onBackPressed, so interceptBackPress is consulted again.
        this.onBackPressed()
    }

    companion object {
        /**
         * 根据fragment启动活动
         * @param context Context
         * @param fragment Fragment
         */
        fun launchWithFragment(context: Context, fragment: BaseFragment) {
            // Only the fragment's class and arguments are passed on; a new instance is created by
            // name in the launched activity.
            this.launchWithClass(context,fragment.javaClass,fragment.arguments)
        }

        /**
         * 根据class启动活动
         * @param context Context
         * @param clazz Class<Fragment>
         * @param argument Bundle?
         */
        fun launchWithClass(context: Context, clazz: Class<out BaseFragment>, argument: Bundle?) {
            this.launchWithName(context,clazz.name,argument)
        }

        /**
         * 根据class name值启动活动
         * @param context Context
         * @param name String?
         * @param argument Bundle?
         */
        fun launchWithName(context: Context, name: String?, argument: Bundle?) {
            val intent = Intent(context,ContainerEmptyActivity::class.java)
            intent.putExtra("name",name)
            intent.putExtra("bundle",argument)
            context.startActivity(intent)
        }
    }
}
