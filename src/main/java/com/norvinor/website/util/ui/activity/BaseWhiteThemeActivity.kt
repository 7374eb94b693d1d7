/*
 * Activity base whose getActivity2 hook switches the status bar to dark text and icons through
 * ImmersionBar.
 */
package com.norvinor.website.util.ui.activity

import android.annotation.SuppressLint
import com.gyf.immersionbar.ImmersionBar

@SuppressLint("Registered")
open class BaseWhiteThemeActivity: BaseActivity() {

    override fun getActivity2() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

}
