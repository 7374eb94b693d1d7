/*
 * Starts game payments through two channels and reports their outcome to the user. The Alipay path
 * posts a sorted parameter map to the pay endpoint and, on success, runs the Alipay SDK's PayTask
 * on a new thread. It turns the returned status into what = 1 messages sent through the
 * WeakHandler built around this helper; handleMessage shows what = 1 messages as toasts. The
 * WeChat path only assembles a signed query string and endpoint into an Intent for WXH5Activity,
 * which the caller must start. isWeChatInstalled and isAlipayInstalled let callers check a channel
 * is available before choosing it.
 */
package com.norvinor.website.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import com.norvinor.market.AiwuJNI
import com.norvinor.website.AppApplication
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.ui.activity.WXH5Activity
import com.norvinor.website.util.dialog.AppInfoUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.network.http.BaseEntity
import com.alipay.sdk.app.PayTask
import com.lzy.okgo.model.Response

class PaymentHelper : MessageCallback {

    companion object {
        private var sInstance: PaymentHelper? = null

        private var currentInstance: PaymentHelper?
            get() = sInstance
            set(instance) {
                sInstance = instance
            }

        /**
         * Creates the helper on first access to instance; every later read returns that same
         * object, so the handler and its callback are shared by all callers.
         */
        private val orCreateInstance: PaymentHelper
            get() {
                if (currentInstance == null) {
                    currentInstance = PaymentHelper()
                }
                return currentInstance!!
            }

        val instance: PaymentHelper
            get() = orCreateInstance
    }

    /**
     * Built with this helper as its MessageCallback; every Alipay status message below is sent
     * through it.
     */
    private val listeners = WeakHandler<MessageCallback>(this)

    /**
     * Only what == 1 is handled; the text goes to a toast on the application context, so it does
     * not need the paying Activity to still exist.
     */
    override fun handleMessage(message: Message?) {
        when (message?.what) {
            1 -> {
                UiHelper.showToast(AppApplication.getmApplicationContext(), message.obj.toString())
            }
        }
    }

    protected fun getListeners(): WeakHandler<MessageCallback> {
        return listeners
    }

    /**
     * Walks every installed package and compares names ignoring case; a null list yields false.
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val pm = context.packageManager
        val installed = pm.getInstalledPackages(0)
        if (installed != null) {
            for (i in installed.indices) {
                if (installed[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 打开支付宝支付
     */
    public fun startAlipayPay(
        activity: Activity,
        cpOrderId: String,
        productName: String,
        productId: String,
        ext1: String,
        ext2: String,
        userId: String,
        money: Int,
        roleId: String,
        serverId: String,
        token: String,
        orderType: Int
    ) {
        // A zero or negative amount returns silently: no request is sent and no toast is shown.
        if (money <= 0) {
            return
        }
        val deviceId = AppInfoUtil.getUniquePsuedo()
        // Seconds since the epoch, sent as Time.
        val sTime = System.currentTimeMillis() / 1000
        val publicAlipayMap = mutableMapOf<String, String>()
        publicAlipayMap[""] = cpOrderId
        publicAlipayMap[""] = ext1
        publicAlipayMap[""] = ext2
        publicAlipayMap["GameId"] = "25"
        publicAlipayMap["Token"] = token
        publicAlipayMap["Money"] = money.toString()
        publicAlipayMap["PayType"] = "alipay"
        publicAlipayMap["ProductId"] = productId
        publicAlipayMap["ProductName"] = productName
        publicAlipayMap["OrderType"] = orderType.toString()
        publicAlipayMap["RoleId"] = roleId
        publicAlipayMap["UserId"] = userId
        publicAlipayMap["Serial"] = deviceId
        publicAlipayMap["ServerId"] = serverId
        publicAlipayMap["Time"] = sTime.toString()
        // Sorts by key with natural String order, which is case-sensitive, so "GameId" precedes
        // "Money" and "ServerId" precedes "Time".
        val sortedAlipayMap = publicAlipayMap.toSortedMap()
        val alipayRequest = RequestFactory.postRequest<BaseEntity>(
            "https://sdk.gamestore.example/Pay/StartPay.aspx",
            activity
        )
        alipayRequest.params(sortedAlipayMap)
        // convertResponse parses the raw body into BaseEntity, onSuccess starts the Alipay flow,
        // and onError toasts the server message.
        alipayRequest.execute(object : ToastCallback<BaseEntity>(activity) {
            override fun onSuccess(response: Response<BaseEntity>?) {
                val entity = response?.body()
                // payV2 blocks until the Alipay flow finishes, so it runs on the new thread
                // started below rather than on the callback's thread.
                val payRunnable = Runnable {
                    // When StringUtils.isEmpty reports the parameter empty, the runnable ends
                    // without sending any message.
                    if (!StringUtils.isEmpty(entity?.getAlipayParameter())) {
                        val alipay = PayTask(activity)
                        // The second argument asks the SDK to show its loading indicator while it
                        // starts the payment.
                        val result = alipay.payV2(
                            entity?.alipayParameter?.replace("","")
                                ?.replace("",""),
                            true
                        )
                        // resultStatus holds the SDK's status code as a string; "9000" is the only
                        // code treated as success here.
                        val isPaySuccess: String? = PayResult(result).resultStatus
                        if (TextUtils.equals(isPaySuccess, "9000")) {
                            val message = Message()
                            message.what = 1
                            message.obj = ""
                            val handler = listeners
                            handler?.sendMessage(message)
                        } else {
                            // For "8000", "4000", "5000", "6001", "6002" and "6004", the branch
                            // sends one message and the code after the when sends another with the
                            // same text. For example, "6001" shows "用户中途取消" twice. Any unlisted
                            // status reaches only that trailing send.
                            var msg : String?
                            when (isPaySuccess) {
                                "8000" -> {
                                    msg = "正在处理中，请查询清单详情信息"
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                "4000" -> {
                                    msg = ""
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                "5000" -> {
                                    msg = ""
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                "6001" -> {
                                    msg = "用户中途取消"
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                "6002" -> {
                                    msg = "网络连接出错"
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                "6004" -> {
                                    msg = ""
                                    val message = Message()
                                    message.what = 1
                                    message.obj = msg
                                    val handler = listeners
                                    handler?.sendMessage(message)
                                }

                                else -> {
                                    msg = ""
                                }
                            }
                            // The resulting text is always posted once more after the status-specific message
                            val message = Message()
                            message.what = 1
                            message.obj = msg
                            val handler = listeners
                            handler?.sendMessage(message)
                        }
                    }
                }
                // A fresh thread is started for each successful response, and messages are sent
                // from that thread rather than the main thread.
                val thread = Thread(payRunnable)
                thread.start()
            }

            // Reads the whole body as a string; the !! throws NullPointerException when the
            // response or its body is null.
            override fun convertResponse(response: okhttp3.Response?): BaseEntity {
                val responseEntity = BaseEntity()
                responseEntity.parseResult(response?.body()!!.string())
                return responseEntity
            }

            override fun onError(response: Response<BaseEntity>?) {
                val entity = response?.body()
                // A missing entity passes null text to showToast.
                UiHelper.showToast(activity, entity?.message)
            }
        })

    }

    /**
     * Builds, but does not start, the WeChat intent. Any money value, including zero or negative,
     * is written as is.
     */
    fun buildWeChatPayIntent(
        context: Context,
        cpOrderId: String,
        productName: String,
        productId: String,
        ext1: String,
        ext2: String,
        userId: String,
        money: Int,
        roleId: String,
        serverId: String,
        token: String,
        orderType: Int
    ): Intent {
        val deviceId = AppInfoUtil.getUniquePsuedo()
        // Milliseconds here, divided by 1000 when Time is appended.
        val sTime = System.currentTimeMillis()
        // Keys after the leading values are written in alphabetical order, with Token optional and
        // UserId last. For example, money 600 and orderType 1 give "&Money=600&OrderType=1".
        var params = "" + cpOrderId +
                "" + ext1 +
                "" + ext2 +
                "&GameId=0" +
                "&Money=" + money +
                "&OrderType=" + orderType +
                "&PayType=weixin" +
                "&ProductId=" + productId +
                "&ProductName=" + productName +
                "&RoleId=" + roleId +
                "&Serial=" + deviceId +
                "&ServerId=" + serverId +
                "&Time=" + sTime / 1000
        // Token is added only when non-empty, and sits between Time and UserId so the alphabetical
        // key order holds.
        if (!StringUtils.isEmpty(token)) {
            params += "&Token=$token"
        }
        params += "&UserId=$userId"
        // A second clock reading, so it can differ by one second from the Time value above when a
        // second boundary passes between the two reads.
        val tTime = System.currentTimeMillis() / 1000
        // wlbHt receives only the text built so far plus tTime, and its result is appended as the
        // final Sign field; anything appended after this line is not part of its input.
        params += "&Sign=" + AiwuJNI.getInstance().wlbHt(params, tTime)
        val intent = Intent(context, WXH5Activity::class.java)
        // The query string travels under the URL extra and the endpoint under the weixin-URL
        // extra, both keys taken from WXH5Activity.
        intent.putExtra(WXH5Activity.getExtraUrl(), params)
        intent.putExtra(WXH5Activity.getExtraWeixinUrl(), "https://sdk.gamestore.example/Pay/StartPay.aspx")
        return intent
    }

    fun isAlipayInstalled(context: Context): Boolean {

        // Builds a view intent for the alipays scheme; a non-null resolved component means some
        // installed activity accepts it.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }
}
