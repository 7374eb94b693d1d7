/*
 * Hosts an HTML5 game in a full-screen web view that keeps the screen on, and tears that view down
 * on exit. The companion start method records the launch in the local database, builds the game
 * address from a token, a cp index and the device id, and passes it as the "url" extra. onCreate
 * configures the web view, exposes a JSFunction bridge named "sdkcall" that shares the activity's
 * dialog, and posts to that address with any "params" extra as the body. Back presses go to the
 * page's own script instead of closing the activity.
 */
package com.norvinor.website.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.R
import com.norvinor.website.data.database.AppDataBase
import com.norvinor.website.jsfunction.JSFunction
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.ui.activity.BaseActivity
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_h5_game.*

import org.apache.http.util.EncodingUtils

class H5GameActivity : BaseActivity() {
    private var dialog: AlertDialog? = null
    /**
     * super is not called, so the back key never closes the activity directly; the page's
     * backfatherpage function decides what happens.
     */
    override fun onBackPressed() {
        web_view.evaluateJavascript(
            "javascript:backfatherpage()"
        ) { _ -> }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_h5_game)
        val webSettings = web_view!!.settings
        webSettings.builtInZoomControls = true
        webSettings.javaScriptEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.savePassword = false
        webSettings.allowFileAccess = false
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)//启用应用缓存

        webSettings.cacheMode = (-1) or 0x100 //设置缓存模式
        webSettings.allowFileAccess = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口


        // Removes anything registered under these names, so page scripts see no object through
        // them.
        web_view.removeJavascriptInterface("searchBoxJavaBridge_");
        web_view.removeJavascriptInterface("accessibility");
        web_view.removeJavascriptInterface("accessibilityTraversal");
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Web schemes load in this same view; any other scheme is handed to the system as
                // an ACTION_VIEW intent, and if that throws, for a null url or when nothing can
                // handle it, the link is dropped. Returning true in every case means the web view
                // never loads the URL on its own.
                return try {
                    if (url!!.startsWith("http://") || url.startsWith("https://") || url.startsWith(
                            "ftp://"
                        )
                    ) {
                        view?.loadUrl(url)
                        return true
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } catch (e: Exception) {
                    //无法处理的链接直接忽略
                    true
                }

            }
        }
        dialog = AlertDialog.Builder(
            currentActivity,
            R.style.whitePopBoxNoBorder
        ).create()
        // With no extras nothing is loaded and no bridge is added; start always sets "url", so
        // extras are present when launched through it.
        val bundle = intent.extras
        if (bundle != null) {
            val function = JSFunction(
                this,
                dialog
            )
            web_view.addJavascriptInterface(
                function,
                "sdkcall"
            )
            //网页后面参数
            val strurl = bundle.getString("url", "")
            val strParams = bundle.getString("params")
            // Without a params extra the body is made from an empty string; otherwise the params
            // string is converted by EncodingUtils with the same charset name and posted.
            if (strParams == null) {
                web_view.postUrl(
                    strurl,
                    EncodingUtils.getBytes("", "BASE64")
                )
            } else {
                web_view.postUrl(
                    strurl,
                    EncodingUtils.getBytes(strParams, "BASE64")
                )
            }
        }
    }

    override fun onDestroy() {
        try {
            // Detaches the view, blanks it with an empty page, stops loading and drops both
            // clients before destroy; any error is printed, and super.onDestroy still runs in
            // finally.
            if (web_view != null) {
                val parent = web_view.parent as ViewGroup
                parent.removeView(web_view)
                web_view.removeAllViews()
                web_view.loadDataWithBaseURL(
                    null,
                    "",
                    "text/html",
                    "utf-8",
                    null
                )
                web_view.stopLoading()
                web_view.webChromeClient = null
                web_view.webViewClient = null
                web_view.destroy()

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            super.onDestroy()
        }
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            tokenTemp: String,
            index: Long,
            cpIndex: Long,
            gameName: String,
            strGameLogoUrl: String?
        ) {
            // The launch is recorded before the intent is built and started.
            val appDataBase = AppDataBase.getDatabase(context)
            appDataBase.getLaunchLogDao().recordH5Launch(
                index,
                cpIndex,
                gameName,
                strGameLogoUrl
            )
            val intent = Intent(
                context,
                H5GameActivity::class.java
            )
            // The token sits in the path, which is why the logged copy replaces "/user/<token>/"
            // with asterisks.
            val strurl =
                ("http://h5.gamehub.example/entergame/user/" + tokenTemp
                        + "/game/" + cpIndex
                        + "/" + DeviceUtils2.getDeviceId())
            //日志中不输出令牌
            LogUtil.log("H5GameActivity_url", strurl.replace("/user/$tokenTemp/", "/user/***/"))
            intent.putExtra("url", strurl)
            context.startActivity(intent)
        }
    }
}
