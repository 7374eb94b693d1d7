package com.norvinor.website.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norvinor.website.R
import com.norvinor.website.jsfunction.PayFunction
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_wx_h5.*

/**
 * 微信H5支付页
 *
 * Posts the signed pay parameters to the pay page in a web view. The page hands over to WeChat
 * through a weixin:// link; the page itself can close this screen or show a toast through
 * [PayFunction] ("sdkcall"). Callers put the signed query string under [weixinUrlExtra] (also
 * named [getExtraUrl]) and the pay page address under [postParamExtra] (also [getExtraWeixinUrl]).
 */
class WXH5Activity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_h5)
        showToast("微信支付", true)
        // A missing parameters extra becomes an empty POST body; only a missing or empty pay
        // address stops the screen.
        val params = intent.getStringExtra(weixinUrlExtra) ?: ""
        val payUrl = intent.getStringExtra(postParamExtra) ?: ""
        if (payUrl.isEmpty()) {
            UiHelper.showToast(this, "支付参数错误")
            finish()
            return
        }
        // JavaScript must be on for the page to run at all and to reach the sdkcall object added
        // next.
        payWebView.settings.javaScriptEnabled = true
        payWebView.addJavascriptInterface(PayFunction(this), "sdkcall")
        payWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("weixin://")) {
                    try {
                        // When no app handles the link, startActivity throws and the user is asked
                        // to install WeChat instead.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        UiHelper.showToast(this@WXH5Activity, "请先安装微信")
                    }
                    return true
                }
                return false
            }
        }
        // Kotlin's toByteArray encodes the query string as UTF-8 for the POST body.
        payWebView.postUrl(payUrl, params.toByteArray())
    }

    override fun onBackPressed() {
        // Back steps through pages visited inside the web view first, and only then closes the
        // screen.
        if (payWebView.canGoBack()) {
            payWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy so the web view's resources go with the screen.
        payWebView.destroy()
        super.onDestroy()
    }

    companion object {
        /** Extra holding the signed pay parameters (a query string). */
        const val weixinUrlExtra = "extra_wx_pay_params"

        /** Extra holding the address of the pay page the parameters are posted to. */
        const val postParamExtra = "extra_wx_pay_url"

        /**
         * JvmStatic lets Java callers read the extra names as static methods of WXH5Activity.
         */
        @JvmStatic
        fun getExtraUrl(): String = weixinUrlExtra

        @JvmStatic
        fun getExtraWeixinUrl(): String = postParamExtra
    }
}
