/*
 * Lets a signed-in user close their account through a chain of requests to one post endpoint, each
 * picked by its Act parameter. Tapping the send-code button checks the stored phone number and
 * fetches a slider captcha. It then posts the slide offset, and only when the server accepts it
 * does it ask for an SMS code; a rejected or failed captcha loops back to a fresh one. The
 * 60-second countdown timer is state shared between the button and the SMS request, which starts
 * and resets it. Tapping submit checks the password and code, posts the log-off request, and on
 * success wipes the stored user profile and closes the screen.
 */
package com.norvinor.website.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.widget.EditText
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response as OkGoResponse
import com.lzy.okgo.request.base.Request
import okhttp3.Response

class UnregisterAccountActivity : BaseActivity() {

    /**
     * Static entry point that starts the screen with a plain intent carrying no extras, so
     * everything shown is read from preferences in initAccount.
     */
    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(
                Intent(context, UnregisterAccountActivity::class.java)
            )
        }
    }

    /***
     * 计时器
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        // Fires once a second for 60 seconds. The remaining milliseconds are shown in whole
        // seconds by integer division, e.g. 59400 ms shows 59, and the button stays disabled so it
        // cannot be tapped again during the countdown.
        override fun onTick(l: Long) {
            findViewById<ColorPressChangeButton>(R.id.btn_send_code).apply {
                isEnabled = false
                text = "剩余(${l / 1000})秒"
            }
        }

        // Re-enables the button and restores its label. requestSmsCode also calls this directly
        // after cancel(), because cancelling a CountDownTimer does not invoke onFinish.
        override fun onFinish() {
            findViewById<ColorPressChangeButton>(R.id.btn_send_code).apply {
                isEnabled = true
                text = "发送验证码"
            }
        }
    }

    /**
     * Called after initView in onCreate. Without a stored user identifier it shows a toast and
     * closes the screen. Otherwise account and phone are filled from preferences and locked, so
     * the phone number later read by checkPhoneNumber and submitUnregister is the stored one.
     */
    private fun initAccount() {
        if (TextUtils.isEmpty(ShareManager.getUserIdentifier())) {
            UiHelper.showToast(this, "请先登录")
            finish()
        } else {
            //初始化账号及电话号码
            findViewById<EditText>(R.id.et_account).apply {
                setText(ShareManager.getUserAccount())
                isEnabled = false
            }

            findViewById<EditText>(R.id.et_phoneNum).apply {
                setText(ShareManager.getUserMobile())
                isEnabled = false
            }
        }
    }


    /***
     * 显示验证码弹出框
     */
    private fun checkPhoneNumber() {
        val phoneNum = findViewById<EditText>(R.id.et_phoneNum).text.toString()
        // Only the length is checked, so any 11-character value passes, while an empty or shorter
        // stored mobile stops the flow with a toast before any request.
        if (phoneNum.length != 11) {
            UiHelper.showToast(currentActivity, "请输入正确的手机号")
            return
        }

        fetchVerifyImage(phoneNum)
    }

    /**
     * Reads the locked phone field plus the typed password and SMS code. The password is checked
     * first, and an empty password or code stops with a toast before any network call.
     */
    private fun submitUnregister() {
        val phoneNum = findViewById<EditText>(R.id.et_phoneNum).text.toString()

        val passWord = findViewById<EditText>(R.id.et_pwd).text.toString()
        if (passWord.isEmpty()) {
            UiHelper.showToast(currentActivity, "请输入密码")
            return
        }

        val verifyCode = findViewById<EditText>(R.id.et_code).text.toString()
        if (verifyCode.isEmpty()) {
            UiHelper.showToast(currentActivity, "请输入验证码")
            return
        }

        logOff(phoneNum, passWord, verifyCode)
    }

    /**
     * Second captcha step, called from the dialog listener with the slider offset x. It is sent
     * truncated to an int, e.g. 123.7 becomes 123, together with the device serial.
     */
    private fun requestVerifyImage(x: Float, dialog: Dialog, phone: String) {
        RequestFactory
            .postRequest<BaseEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("X", x.toInt())
            .params("Serial", DeviceUtils2.getSerial())
            .params("Act", "VerifyImg")
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {
                // A missing body yields a null entity, and onSuccess then does nothing because of
                // the safe call on body(). The same pattern repeats in every request of this
                // class.
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    return if (body != null) {
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        entity
                    } else null
                }

                override fun onSuccess(response: OkGoResponse<BaseEntity>?) {
                    response?.body()?.apply {
                        // Code 0 means the slide was accepted, and only then is the SMS requested.
                        // Any other code shows the server message and fetches a new captcha, so
                        // the user retries with a fresh image.
                        if (code == 0) {
                            requestSmsCode(phone)
                        } else {
                            UiHelper.showToast(currentActivity, message)
                            fetchVerifyImage(phone)
                        }
                    }
                }

                override fun onError(response: OkGoResponse<BaseEntity>) {
                    super.onError(response)
                    // A transport failure also restarts the captcha, after the base callback has
                    // handled the error.
                    fetchVerifyImage(phone)
                }

                // Runs after onSuccess or onError and closes the dialog that produced x; a retry
                // opens a new dialog through fetchVerifyImage.
                override fun onFinish() {
                    super.onFinish()
                    dialog.cancel()
                }
            })
    }

    /***
     * 获取验证码图片
     */
    private fun fetchVerifyImage(phone: String) {
        // First captcha step. The server returns the block image, shadow image and y position,
        // which the dialog uses to draw the slider. The x the user picks is passed to
        // requestVerifyImage along with the same phone.
        RequestFactory
            .postRequest<BaseEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Serial", DeviceUtils2.getSerial())
            .params("Act", "getVerifyImg")
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    return if (body != null) {
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        entity
                    } else null
                }

                override fun onSuccess(response: OkGoResponse<BaseEntity>?) {
                    response?.body()?.apply {
                        // A non-zero code ends the flow here with the server message, and no
                        // dialog is shown.
                        if (code != 0) {
                            UiHelper.showToast(currentActivity, message)
                            return@apply
                        }
                        DialogUtils.showCaptchaDialog(currentActivity,
                            blockImage,
                            shadowImage,
                            y,
                            object : DialogUtils.CaptchaListener {
                                override fun onCaptchaResult(
                                    eventTime: Long,
                                    x: Float,
                                    dialog: AlertDialog
                                ) {
                                    requestVerifyImage(x, dialog, phone)
                                }
                            })
                    }
                }

                // onStart and onFinish do not call super; they only show and hide the loading view
                // around the request.
                override fun onStart(request: Request<BaseEntity, out Request<*, *>>) {
                    showLoadingView()
                }

                override fun onFinish() {
                    dismissLoadingView()
                }
            })
    }

    /***
     * 从服务器获取短信
     */
    private fun requestSmsCode(phoneNumber: String) {
        // Reached only from an accepted captcha in requestVerifyImage, and sends CheckExists as 0
        // along with the number.
        RequestFactory
            .postRequest<BaseEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "SendSmsCode")
            .params("CheckExists", 0)
            .params("PhoneNumber", phoneNumber)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    return if (body != null) {
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        entity
                    } else null
                }

                override fun onSuccess(response: OkGoResponse<BaseEntity>?) {
                    response?.body()?.apply {
                        if (code == 0) {
                            UiHelper.showToast(currentActivity, "短信发送成功，请注意查收")
                        } else {
                            UiHelper.showToast(currentActivity, message)
                            // On a non-zero code the countdown started in onStart is stopped and
                            // the button reset, so the user can ask again at once.
                            countDownTimer.cancel()
                            countDownTimer.onFinish()
                        }
                    }
                }

                // The countdown starts when the request begins rather than when it succeeds, which
                // disables the button immediately; the failure paths undo this.
                override fun onStart(request: Request<BaseEntity, out Request<*, *>>) {
                    super.onStart(request)
                    countDownTimer.start()
                }

                override fun onError(response: OkGoResponse<BaseEntity>) {
                    super.onError(response)
                    countDownTimer.cancel()
                    countDownTimer.onFinish()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners are attached in initView before initAccount, which may call finish() when no
        // user is stored.
        setContentView(R.layout.layout_modal_user)
        showToast(getString(R.string.text_nav_unregister_user), false)

        this@UnregisterAccountActivity.initView()
        this@UnregisterAccountActivity.initAccount()
    }

    /**
     * Final step. It sends the stored user identifier with the phone, SMS code and password, and
     * the server message is toasted whatever the code.
     */
    private fun logOff(phoneNumber: String, password: String, verifyCode: String) {
        RequestFactory
            .postRequest<BaseEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "LogOff")
            .params("UserId", ShareManager.getUserIdentifier())
            .params("PhoneNumber", phoneNumber)
            .params("VerifyCode", verifyCode)
            .params("Password", password)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    return if (body != null) {
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        entity
                    } else null
                }

                override fun onStart(request: Request<BaseEntity, out Request<*, *>>) {
                    super.onStart(request)
                    showLoadingView()
                }

                override fun onSuccess(response: OkGoResponse<BaseEntity>?) {
                    response?.body()?.apply {
                        UiHelper.showToast(currentActivity, message)
                        // Only on code 0 is the local session cleared. Identifier, mobile,
                        // account, nickname and avatar are set to null, after which initAccount
                        // would treat the user as signed out, and the screen closes.
                        if (code == 0) {
                            ShareManager.setUserIdentifierDeprecated(null)
                            ShareManager.setUserMobile(null)
                            ShareManager.setUserAccount(null)
                            ShareManager.setUserNickName(null)
                            ShareManager.setUserAvatar(null)
                            finish()
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoadingView()
                }
            })
    }

    /**
     * Both buttons hand off to the validation methods above, and neither click handler calls the
     * network directly.
     */
    private fun initView() {
        findViewById<ColorPressChangeButton>(R.id.btn_send_code).setOnClickListener {
            this@UnregisterAccountActivity.checkPhoneNumber()
        }

        findViewById<ColorPressChangeButton>(R.id.btn_submit).setOnClickListener {
            this@UnregisterAccountActivity.submitUnregister()
        }
    }
}
