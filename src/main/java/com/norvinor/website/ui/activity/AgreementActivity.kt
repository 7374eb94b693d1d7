/*
 * Shows either the privacy policy or the user agreement by loading a bundled HTML asset into a
 * WebView. A single boolean intent extra picks which one, and it also picks the toast title. The
 * companion start method writes that extra under the same key the lazy property reads, so the two
 * key strings must match.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvinor.website.R
import com.norvinor.website.util.ui.activity.BaseActivity
import com.tencent.smtt.sdk.WebView

/**
 * 协议界面
 */
class AgreementActivity : BaseActivity() {

    // 是否是隐私声明界面
    private val isPrivacyPolicy: Boolean by lazy {
        // If the extra is missing, this defaults to false, so a launch that skips start shows the
        // user agreement.
        intent.getBooleanExtra("PARAM_IS_PRIVACY_POLICY_KEY", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        showToast(if (isPrivacyPolicy) "隐私政策" else "用户协议", true)
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/${if (isPrivacyPolicy) "PrivacyPolicy" else "UserAgreement"}.html")
    }

    companion object {

        /**
         * 开始跳转
         *
         * @param context 上下文对象
         */
        fun start(context: Context, isPrivacyPolicy: Boolean) {
            val intent = Intent(context, AgreementActivity::class.java)
            intent.putExtra("PARAM_IS_PRIVACY_POLICY_KEY", isPrivacyPolicy)
            context.startActivity(intent)
        }

    }

}
