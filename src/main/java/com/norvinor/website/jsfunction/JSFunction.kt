/*
 * Connects a WebView page to native dialogs and two payment routes. Pages call the
 * @JavascriptInterface methods. Pay passes a JSON order to showPayDialog, whose three options post
 * a sorted parameter map to the pay server, hand a signed query string to WXH5Activity, or spend a
 * balance after confirmation. payLove opens a recharge dialog inside hostDialog, which shares
 * amount, payType and selectedPreset with amountWatcher and applyPreset, and launchPayment reads
 * those fields when the pay button is tapped. Results from worker threads come back as what-1
 * messages through messageHandler and are shown as toasts by handleMessage.
 */
package com.norvinor.website.jsfunction

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvinor.market.AiwuJNI
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.activity.WXH5Activity
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton
import com.norvinor.website.util.PayResult
import com.norvinor.website.util.PaymentHelper
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.network.http.BaseEntity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import okhttp3.Response

/**
 * Implements MessageCallback so that messageHandler can route messages back to handleMessage.
 * hostDialog may be null, in which case payLove does nothing.
 */
class JSFunction(val activity: Activity, private val hostDialog: android.app.AlertDialog?) : MessageCallback {
    /**
     * Created on the first showPayDialog call and reused afterwards; each call replaces its
     * content view with a freshly inflated layout.
     */
    private var payDialog: android.support.v7.app.AlertDialog? = null
    /**
     * Holds the key of the highlighted preset in presetViews, or 0 when none is selected;
     * applyPreset compares against it so a second tap turns a preset off.
     */
    private var selectedPreset: Int = 0
    /**
     * The watcher sets this to the clamped amount as text, or to an empty string when the field is
     * cleared; the EditText itself keeps what was typed.
     */
    private var otherMoneyText: String? = null


    /* 获取适当的Handler */
    protected val messageHandler: WeakHandler<MessageCallback>

    /**
     * The amount handed to the payment helper, stored at 100 times the number typed into the
     * field. Preset keys are already in this unit, so the 600 preset shows as 6.
     */
    private var amount: Int = 0
    /**
     * 0 means no method is chosen, 1 means Alipay and 2 means WeChat; the two option areas of the
     * recharge dialog toggle it.
     */
    private var payType: Int = 0


    /* Amount 框 */
    private var amountDisplay: TextView? = null
    /**
     * Reads the custom-amount field after each edit, clamps it to 1..30000, updates amountDisplay
     * and then scales amount by 100. Typing 50 leaves amount at 5000, and the display shows both
     * 50 and 5000. Typing 40000 shows a toast, clamps to 30000 and leaves amount at 3000000.
     */
    val amountWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            try {
                val value = editable.toString()
                // Clearing the field zeroes the amount. This also runs when a preset click calls
                // setText with an empty string, which is why applyPreset must run after that call.
                if (value.length == 0) {
                    amount = 0
                    otherMoneyText = ""
                    return
                }
                // The first typed digit deselects every preset, so a custom amount and a
                // highlighted preset are not shown together.
                if (value.length == 1) {
                    selectedPreset = 0
                    if (presetViews != null) {
                        for (tvMoney in presetViews!!.values) {
                            tvMoney.isSelected = false
                            if (tvMoney != null) {
                                tvMoney.setTextColor(Color.parseColor(""))
                            }
                        }
                    }
                }
                // A non-numeric or overlong value makes parseInt throw; the catch below swallows
                // it, and amount keeps its previous value.
                amount = Integer.parseInt(value)
                if (amount > 30000) {
                    UiHelper.showToast(activity, "充值金额过大，请土豪慢慢来")
                    amount = 30000
                    otherMoneyText = amount.toString()
                }
                if (amount < 1) {
                    UiHelper.showToast(activity, "")
                    amount = 1
                    otherMoneyText = amount.toString()
                }
                if (amountDisplay != null) {
                    amountDisplay!!.text = "" + amount + "" + amount * 100 + ""
                }
                // Scaling happens after the display update, so the display can show both the typed
                // value and its scaled form.
                amount = amount * 100
            } catch (ex: Exception) {

            }

        }
    }
    private var presetViews: HashMap<Int, TextView>? = null

    /**
     * messageHandler wraps this object weakly. Worker threads send what-1 messages through it
     * instead of calling the UI helpers themselves.
     */
    init {
        messageHandler = WeakHandler(this)
    }

    @JavascriptInterface
    fun showToast(message: String) {
        UiHelper.showToast(activity, message)
    }

    @JavascriptInterface
    fun isOldBox() {
    }

    /**
     * Copies the given text to the clipboard and confirms with a toast that includes the text.
     */
    @JavascriptInterface
    fun copy(json: String) {
        DeviceUtils3.copyToClipboard(activity, json)
        UiHelper.showToast(activity, "" + json)
    }

    /**
     * Shows a toast only when the message is non-empty, but finishes the activity in every case.
     */
    @JavascriptInterface
    fun errCloseGame(message: String) {
        if (!StringUtils.isEmpty(message)) {
            UiHelper.showToast(activity, message)
        }
        activity.finish()
    }

    @JavascriptInterface
    fun Pay(json: String) {
        showPayDialog(json)
    }

    @JavascriptInterface
    fun goToAppKefuCenterPage() {
    }

    /**
     * token is not used; user is passed on as the parameter that launchPayment later receives.
     */
    @JavascriptInterface
    fun payLove(token: String, user: String) {
        showRechargeDialog(user)
    }

    /**
     * Asks for confirmation and finishes the activity only from the positive button.
     */
    @JavascriptInterface
    fun h5Goback() {
        UiHelper.showDialog(activity, "", "确定要退出吗", "", DialogInterface.OnClickListener { dialog, which -> activity.finish() }, "", null)
    }

    /**
     * Only what 1 is handled, and its obj is shown as a toast; other message codes are ignored.
     */
    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            when (msg.what) {
                1 -> UiHelper.showToast(activity, msg.obj.toString())
                else -> {
                }
            }
        }
    }

    /**
     * Called from the recharge dialog's pay button with the user string from payLove. It uses the
     * amount and payType left by the watcher, applyPreset and the method toggles.
     */
    private fun launchPayment(httpParam: String?) {
        // These checks only show toasts and do not return. With payType 0 the when below matches
        // no branch, so nothing launches, but a zero amount with a chosen method still reaches the
        // helper.
        if (amount <= 0) {
            UiHelper.showToast(activity, "")
        }
        if (payType == 0) {
            UiHelper.showToast(activity, "")
        }
        when (payType) {
            1 -> if (PaymentHelper.instance.isAlipayInstalled(activity)) {
                PaymentHelper.instance.startAlipayPay(activity, "", "", "25", "", "", httpParam ?: "", amount, "25", "25", "", 1)
            } else {
                UiHelper.showToast(activity, "")
            }
            2 -> if (PaymentHelper.instance.isWeChatInstalled(activity)) {
                // For WeChat the helper builds an Intent and this method starts it, whereas in the
                // Alipay branch the helper starts the payment itself.
                val payintent = PaymentHelper.instance.buildWeChatPayIntent(activity, "", "", "25", "", "", httpParam ?: "", amount, "25", "25", "", 1)
                activity.startActivity(payintent)
            } else {
                UiHelper.showToast(activity, "")
            }
        }
    }

    /**
     * Parses the page's JSON order with fastjson and shows a pay dialog offering Alipay, WeChat
     * and balance options; an empty string shows nothing.
     */
    private fun showPayDialog(payParam: String) {
        if (!StringUtils.isEmpty(payParam)) {
            val dic = JSON.parseObject(payParam)

            if (payDialog == null) {
                payDialog = android.support.v7.app.AlertDialog.Builder(activity, R.style.LoadingDialog).create()
            }
            val inflater = LayoutInflater.from(activity)
            if (inflater != null) {
                var layAliPay: RelativeLayout
                var layWxPay: RelativeLayout
                var layXinPay: RelativeLayout
                val view = inflater!!.inflate(R.layout.dialog_pay_trade, null)
                layAliPay = view.findViewById(R.id.alipay_area)

                layWxPay = view.findViewById(R.id.relvWxPay)
                layXinPay = view.findViewById(R.id.relvLoveBalance)
                var v: View = view.findViewById(R.id.v_aiXinbi)
                //隐藏爱心币所屬布局
                if (dic.containsKey("canDiscount")) {
                    val canDiscount = dic["canDiscount"]!!
                    if (canDiscount == "False") {
                        layXinPay.visibility = View.GONE
                        v.visibility = View.GONE
                    }
                }

                // The dialog is shown before its window is configured below, because an
                // AlertDialog sets up its window content when it is first shown.
                payDialog?.show()
                payDialog?.setCanceledOnTouchOutside(true)
                payDialog?.setOnKeyListener(BackKeyDismissListener)
                // Each tap on the Alipay option builds a fresh parameter map from the order and
                // posts it; installation is checked first.
                layAliPay.setOnClickListener {
                    if (!PaymentHelper().isAlipayInstalled(activity)) {
                        UiHelper.showToast(activity, "")
                    } else {
                        val dicParam = HashMap<String, String>()
                        dicParam[""] = dic[""].toString()
                        dicParam[""] = dic[""].toString()
                        dicParam[""] = dic[""].toString()
                        dicParam["GameId"] = dic["GameId"].toString()
                        dicParam["Token"] = dic["Token"].toString()
                        dicParam["Money"] = dic["Money"].toString()
                        dicParam["PayType"] = "alipay"
                        dicParam["ProductId"] = dic["ProductId"].toString()
                        dicParam["ProductName"] = dic["ProductName"].toString()
                        dicParam["OrderType"] = "0"
                        dicParam["RoleId"] = dic["RoleId"].toString()
                        dicParam["UserId"] = dic["User"].toString()
                        // Serial comes from DeviceUtils2.getUniqueId and is sent with every
                        // request from this dialog.
                        val serial = DeviceUtils2.getUniqueId()
                        dicParam["Serial"] = serial
                        dicParam["ServerId"] = dic["ServerId"].toString()
                        // toSortedMap orders the entries by key, so the parameters are posted in
                        // alphabetical key order.
                        val sortedDicParam = dicParam.toSortedMap()
                        val para = sortedDicParam
                        val request = RequestFactory.postRequest<BaseEntity>("https://sdkpay.example/Pay/StartPay.aspx", activity)
                        request.params(para)
                        request.execute(object : ToastCallback<BaseEntity>(activity) {
                            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on
                                // its own thread rather than inside the network callback.
                                Thread {
                                    val result = response?.body()

                                    // If the response has no Alipay parameter string, the thread
                                    // ends without showing anything.
                                    if (StringUtils.isEmpty(result?.getAlipayParameter()))
                                        return@Thread
                                    val aliPay = PayTask(activity)
                                    val str = result?.getAlipayParameter()?.replace("", "")
                                    val payResultMap = aliPay.payV2(str?.replace("", ""), true) as MutableMap<String, String>
                                    val payResult = PayResult(payResultMap)
                                    val resultStatus = payResult.getResultStatus()
                                    // 判断resultStatus 为9000则代表支付成功
                                    var resultText = ""
                                    // Both branches send a what-1 message, and handleMessage turns
                                    // its obj into a toast. Status codes not listed fall through
                                    // to the else text.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        val message = Message()
                                        message.what = 1
                                        message.obj = ""
                                        if (messageHandler != null) {
                                            messageHandler.sendMessage(message)
                                        }
                                    } else {
                                        resultText = when (resultStatus) {
                                            "8000" -> "正在处理中，请查询清单详情信息"
                                            "4000" -> ""
                                            "5000" -> ""
                                            "6001" -> "用户中途取消"
                                            "6002" -> "网络连接出错"
                                            "6004" -> ""
                                            else -> ""
                                        }
                                        val message = Message()
                                        message.what = 1
                                        message.obj = resultText
                                        if (messageHandler != null) {
                                            messageHandler.sendMessage(message)
                                        }
                                    }
                                }.start()


                            }

                            // Errors pass on the server message, which is null when the body is
                            // missing.
                            override fun onError(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                                val result = response?.body()
                                val message = Message()
                                message.what = 1
                                message.obj = result?.getMessage()
                                if (messageHandler != null) {
                                    messageHandler.sendMessage(message)
                                }
                            }

                            // Reads the raw body once and lets BaseEntity parse it; a null
                            // response or body throws here.
                            override fun convertResponse(response: Response?): BaseEntity {

                                val result = BaseEntity()
                                result.parseResult(response?.body()!!.string())
                                return result
                            }
                        })
                    }

                }
                // The WeChat option signs a hand-built query string and opens WXH5Activity with
                // it, rather than calling the server from here.
                layWxPay.setOnClickListener {
                    if (!PaymentHelper().isWeChatInstalled(activity)) {
                        UiHelper.showToast(activity, "")
                    } else {
                        val ProductId = dic["ProductId"].toString()
                        val RoleId = dic["RoleId"].toString()
                        val ServerId = dic["ServerId"].toString()
                        val GameId = dic["GameId"].toString()
                        // Money must be numeric text; otherwise toInt throws and the tap goes no
                        // further.
                        val Money = dic["Money"].toString().toInt()
                        val ProductName = dic["ProductName"].toString()
                        val serial = DeviceUtils2.getUniqueId()
                        val milliseconds = System.currentTimeMillis()
                        // Time is in whole seconds; for example, 12345678 ms becomes 12345.
                        val timespan: Long = milliseconds / 1000
                        var queryString = "" + dic[""].toString() + "" + dic[""].toString() + "" +
                                dic[""].toString() + "&GameId=" + GameId + "&Money=" +
                                Money + "&OrderType=0&PayType=weixin&ProductId=" +
                                ProductId + "&ProductName=" + ProductName + "&RoleId=" +
                                RoleId + "&Serial=" + serial + "&ServerId=" + ServerId + "&Time=" + timespan
                        // Token is appended only when its text is non-empty, while UserId is
                        // always appended last before the signature.
                        if (!StringUtils.isEmpty(dic["Token"].toString()))
                            queryString += "&Token=" + dic["Token"]
                        queryString += "&UserId=" + dic["User"]
                        val mills = System.currentTimeMillis()
                        // The signing timestamp is taken separately from Time above, so the two
                        // can differ by one if a second boundary passes between them.
                        val ts = mills / 1000
                        // the query string is signed by the native library
                        val sft = AiwuJNI.getInstance().wlbHt(queryString, ts)
                        // Sign is appended after every other parameter, so the text that was
                        // signed is exactly the string built above.
                        queryString += "&Sign=" + sft
                        val jump = Intent(activity, WXH5Activity::class.java)
                        jump.putExtra(WXH5Activity.weixinUrlExtra, queryString)
                        val url = "https://sdkpay.example/Pay/StartPay.aspx"
                        jump.putExtra(WXH5Activity.postParamExtra, url)
                        // The pay dialog is cancelled before the activity starts, so it is not
                        // left over the page.
                        payDialog?.cancel()
                        activity.startActivity(jump)
                    }

                }
                // The balance option first asks for confirmation, with the order's Money in the
                // question; only the positive button sends the request.
                layXinPay.setOnClickListener {
                    UiHelper.showDialog(activity, "", "" + dic["Money"] + "个爱心币购买吗?", "", DialogInterface.OnClickListener { dialog, p1 ->
                        val dicParam = HashMap<String, String>()
                        dicParam[""] = dic[""].toString()
                        dicParam[""] = dic[""].toString()
                        dicParam[""] = dic[""].toString()
                        dicParam["GameId"] = dic["GameId"].toString()
                        dicParam["Token"] = dic["Token"].toString()
                        dicParam["Money"] = dic["Money"].toString()
                        // Uses the same keys as the Alipay request with its own PayType value. The
                        // result is only reported as a toast, with no further payment step on the
                        // device.
                        dicParam["PayType"] = ""
                        dicParam["ProductId"] = dic["ProductId"].toString()
                        dicParam["ProductName"] = dic["ProductName"].toString()
                        dicParam["OrderType"] = "0"
                        dicParam["RoleId"] = dic["RoleId"].toString()
                        dicParam["UserId"] = dic["User"].toString()
                        val serial = DeviceUtils2.getUniqueId()
                        dicParam["Serial"] = serial
                        dicParam["ServerId"] = dic["ServerId"].toString()
                        val sortedDicParam = dicParam.toSortedMap()
                        val para = sortedDicParam
                        val request = RequestFactory.postRequest<BaseEntity>("https://sdkpay.example/Pay/StartPay.aspx", activity)
                        request.params(para)
                        request.execute(object : ToastCallback<BaseEntity>(activity) {
                            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                                val result = response?.body()
                                if (!StringUtils.isEmpty(result?.getMessage())) {
                                    UiHelper.showToast(activity, result?.getMessage())
                                }

                            }

                            override fun onError(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                                val result = response?.body()
                                if (!StringUtils.isEmpty(result?.getMessage())) {
                                    UiHelper.showToast(activity, result?.getMessage())
                                }
                            }

                            override fun convertResponse(response: Response?): BaseEntity {

                                val result = BaseEntity()
                                result.parseResult(response?.body()!!.string())
                                return result
                            }
                        })
                    }, "", null)

                }
                // Each step checks for null again because payDialog's window may be null; when it
                // is, the new view is never attached.
                val window = payDialog?.window
                var params: WindowManager.LayoutParams? = null
                if (window != null) {
                    params = window.attributes
                }
                if (params != null) {
                    val width = DensityUtils.getActivityScreenWidth(activity)
                    // The dialog takes 90 percent of the activity width; for example, 1080 px
                    // gives 972.
                    params.width = (width * 0.9).toInt()
                }
                if (params != null) {
                    params.gravity = Gravity.CENTER
                }
                if (window != null) {
                    window.attributes = params
                }
                if (window != null) {
                    window.setContentView(view)
                }
                if (window != null) {
                    // Clearing these flags lets views inside the dialog take focus and raise the
                    // soft keyboard, which an AlertDialog can otherwise block.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
            }
        }

    }

    /**
     * Fills hostDialog with the recharge layout and wires the presets, the custom amount, the
     * method toggles and the pay button to the shared fields.
     */
    private fun showRechargeDialog(httpParam: String?) {
        if (hostDialog == null) {
            return
        }
        // JavascriptInterface calls arrive on a WebView background thread, so the dialog work is
        // posted to the main looper.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(object : Runnable {
            override fun run() {
                hostDialog.show()
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.aw_pay, null)
                val tvMoney600 = view.findViewById<TextView>(R.id.money1)
                val tvMoney1000 = view.findViewById<TextView>(R.id.money2)
                val tvMoney5000 = view.findViewById<TextView>(R.id.money3)
                val tvMoney10000 = view.findViewById<TextView>(R.id.money4)
                val tvMoney50000 = view.findViewById<TextView>(R.id.money5)
                val tvMoney100000 = view.findViewById<TextView>(R.id.money6)
                val tvMoney500000 = view.findViewById<TextView>(R.id.money7)
                val tvMoney1000000 = view.findViewById<TextView>(R.id.money8)
                val btnPayAlipay = view.findViewById<LinearLayout>(R.id.alipay_area)
                val btnPayWX = view.findViewById<LinearLayout>(R.id.wx_area)
                val btnPay = view.findViewById<ColorPressChangeButton>(R.id.recharge_btn)
                amountDisplay = view.findViewById(R.id.button_a) //TextView

                val editOtherMoney = view.findViewById<EditText>(R.id.otherMoney)

                // Each call adds the watcher to a freshly inflated EditText; the watcher writes to
                // amountDisplay, which was reassigned just above.
                editOtherMoney.addTextChangedListener(amountWatcher)


                // Keys are the amounts in the scaled unit; applyPreset uses them both to find the
                // tapped view and to recolor the others.
                presetViews = HashMap<Int, TextView>()
                presetViews!![600] = tvMoney600
                presetViews!![1000] = tvMoney1000
                presetViews!![5000] = tvMoney5000
                presetViews!![10000] = tvMoney10000
                presetViews!![50000] = tvMoney50000
                presetViews!![100000] = tvMoney100000
                presetViews!![500000] = tvMoney500000
                presetViews!![1000000] = tvMoney1000000

                // Clearing the field first lets the watcher reset amount to 0 before applyPreset
                // sets the preset value, so the preset's value is the one kept.
                tvMoney600.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(600, amountDisplay!!, presetViews!!)
                }

                tvMoney1000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(1000, amountDisplay!!, presetViews!!)
                }

                tvMoney5000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(5000, amountDisplay!!, presetViews!!)
                }

                tvMoney10000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(10000, amountDisplay!!, presetViews!!)
                }

                tvMoney50000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(50000, amountDisplay!!, presetViews!!)
                }

                tvMoney100000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(100000, amountDisplay!!, presetViews!!)
                }

                tvMoney500000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(500000, amountDisplay!!, presetViews!!)
                }

                tvMoney1000000.setOnClickListener {
                    editOtherMoney.setText("")

                    applyPreset(1000000, amountDisplay!!, presetViews!!)
                }

                // Tapping the selected method again clears payType to 0, and choosing one method
                // deselects the other, so at most one is selected.
                btnPayAlipay.setOnClickListener {
                    if (payType == 1) {
                        it.isSelected = false
                        payType = 0
                    } else {
                        it.isSelected = true
                        payType = 1
                        btnPayWX.isSelected = false
                    }
                }
                btnPayWX.setOnClickListener {
                    if (payType == 2) {
                        it.isSelected = false
                        payType = 0
                    } else {
                        it.isSelected = true
                        payType = 2
                        btnPayAlipay.isSelected = false
                    }
                }
                btnPay.setOnClickListener {
                    launchPayment(httpParam)
                }
                val window = hostDialog.window
                if (window != null) {
                    val params = window.attributes
                    if (params != null) {
                        val width = DensityUtils.getActivityScreenWidth(activity)
                        params.width = (width * 0.9).toInt()
                    }
                    // Uses the same 90 percent width and centering as the pay dialog, but only
                    // FLAG_ALT_FOCUSABLE_IM is cleared here.
                    params?.gravity = Gravity.CENTER
                    window.attributes = params
                    window.setContentView(view)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
            }
        })
    }

    /**
     * Toggles a preset. A second tap on the selected one clears it and sets amount to 0; a tap on
     * any other preset selects it, shows money/100 and highlights it in white. For example,
     * tapping 5000 after 600 shows 50, selects only the 5000 view and sets amount to 5000.
     */
    private fun applyPreset(money: Int, amountDisplay: TextView, presetViews: HashMap<Int, TextView>) {
        var m = money
        if (m == selectedPreset) {
            selectedPreset = 0
            amountDisplay.text = ""
            val tvMoney = presetViews!![m]
            if (tvMoney != null) {
                tvMoney.isSelected = false
            }
            if (tvMoney != null) {
                tvMoney.setTextColor(Color.parseColor(""))
            }
            m = 0
        } else {
            selectedPreset = m
            amountDisplay.text = "" + m / 100 + ""
            // Walks every preset so that exactly one view is selected and white while the others
            // are reset.
            for (key in presetViews!!.keys) {
                val money = key.toInt()
                val tvMoney = presetViews!![money]
                if (tvMoney != null) {
                    tvMoney.isSelected = money == m
                }
                if (money == m) {
                    val tv = presetViews!![money]
                    if (tv != null) {
                        tv.setTextColor(Color.WHITE)
                    }
                } else {
                    val tv = presetViews!![money]
                    if (tv != null) {
                        tv.setTextColor(Color.parseColor(""))
                    }
                }
            }
        }
        // Both branches reach this line, so amount always ends as the selected preset's value or
        // 0.
        amount = m
    }


    /**
     * Dismisses the dialog when Back is pressed down and returns false, so the key event is not
     * consumed and normal handling still runs.
     */
    private object BackKeyDismissListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss()
                    return false
                }
            }
            return false
        }
    }

}
