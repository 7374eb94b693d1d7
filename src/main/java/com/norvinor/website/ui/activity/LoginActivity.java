/*
 * Drives sign-in in four ways: account and password, QQ, WeChat, and phone number with a slider
 * captcha followed by an SMS code. Every route that reaches the portal login endpoint posts
 * through the single loginCallback built in onCreate. That callback either finishes the screen
 * (opening the home screen or returning RESULT_OK, depending on newLoginFlag), opens BindActivity
 * for an unbound QQ or WeChat openid, or shows the server message. The QQ route passes the profile
 * from QqLoginListener through a Message to handleMessage before posting, while the WeChat route
 * fetches the profile inside wxAuthListener first. Child screens start with request code 1 and
 * their RESULT_OK is passed up by onActivityResult, while a remaining SMS cooldown in seconds is
 * kept in AppPreferences and counted down while the screen is resumed.
 */
package com.norvinor.website.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.DialogUtils;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import qq.sdk.connect.QqUserInfo;
import qq.sdk.connect.auth.QqToken;

/**
 * @类描述：输入帐号密码页
 */
public class LoginActivity extends BaseActivity {
    /**
     * 为0时登录成功后跳转首页，否则返回结果
     */
    public final static String EXTRA_NEWLOGIN = "extra_newlogin";
    /**
     * Starting value of newLoginFlag; any non-zero flag makes a successful login call
     * setResult(RESULT_OK) instead of opening NewHomeActivity.
     */
    public static final int EXTRA_NEWLOGININDEX = 1;
    /**
     * QQ openid from the last QQ authorization, empty when there is none; together with
     * mWeixinOpenId it decides which bind branch loginCallback takes.
     */
    private String mqqOpenId = "";
    /**
     * WeChat openid set by wxAuthListener; when it alone is non-empty, a code 1 reply selects the
     * WeChat bind branch.
     */
    private String mWeixinOpenId = "";
    /**
     * Token and expiry from the QQ login result, handed to tencent.setAccessToken before the
     * profile is requested.
     */
    private String mQqAccessToken = "";
    private String mQqExpiresIn = "";
    /**
     * Overwritten in initLogin from EXTRA_NEWLOGIN with default 0, so a caller that sends no extra
     * gets the home-screen path after login.
     */
    private int newLoginFlag = EXTRA_NEWLOGININDEX;
    /**
     * A new dialog is created on every loginWeixin call; wxAuthListener shows it on start and
     * closes it on every outcome.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by requestPasswordLogin and loginToServer so all login routes end in the same
     * handling; assigned in onCreate.
     */
    private ToastCallback<UserEntity> loginCallback;

    /**
     * Tencent实例
     */
    private Tencent tencent;
    /**
     * 第三方登录的参数
     */
    private String mNickName, mLocation, mAvatarUrl;
    /**
     * 监听qq返回的结果
     */
    private final IUiListener qqListener = new QqLoginListener();
    /**
     * 0 shows the phone-number layout and 1 shows the password layout; only the tv_login_title tap
     * switches it.
     */
    private int passwordLoginMode = 0;
    /**
     * Rebuilt in onResume from the stored cooldown and cancelled in onDestroy.
     */
    private CountDownTimer smsCountDownTimer = null;

    /**
     * One listener for every button wired in initView, dispatching on the view id.
     */
    private final View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();
            }
            break;
            case R.id.btn_login: {
                loginWithPassword();
            }
            break;
            case R.id.qq_login: {
                loginQq();
            }
            break;
            case R.id.wechat_login: {
                loginWeixin();
            }
            break;
            case R.id.mobile_login: {
                View button = findViewById(R.id.qq_login);
                button.performClick();
            }
            break;
            case R.id.forgot_password: {
                Intent intent = new Intent(currentActivity, ResetPWordActivity.class);
                // The two reset entries differ only in extra_logintype: "1" here and "0" for
                // reset_password.
                intent.putExtra("extra_logintype", "1");
                startActivity(intent);
            }
            break;
            case R.id.reset_password: {
                Intent intent = new Intent(currentActivity, ResetPWordActivity.class);
                intent.putExtra("extra_logintype", "0");
                startActivity(intent);
            }
            break;
            case R.id.tv_login_title: {
                LinearLayout phoneNumberLayout = findViewById(R.id.phone_number_layout);
                LinearLayout forgotPasswordLayout = findViewById(R.id.forgot_password_layout);
                TextView swapLoginButton = findViewById(R.id.tv_login_title);
                // Example: in mode 0 a tap hides the phone layout, shows the password layout, sets
                // mode 1 and relabels the toggle to offer SMS login; the next tap reverses all of
                // it.
                if (passwordLoginMode == 0) {
                    phoneNumberLayout.setVisibility(View.GONE);
                    forgotPasswordLayout.setVisibility(View.VISIBLE);
                    passwordLoginMode = 1;
                    swapLoginButton.setText("手机验证码登录");
                } else if (passwordLoginMode == 1) {
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    forgotPasswordLayout.setVisibility(View.GONE);
                    passwordLoginMode = 0;
                    swapLoginButton.setText("账号密码登录");
                }
            }
            break;
            case R.id.forgot_password_button: {
                EditText input = findViewById(R.id.et_phone_number);
                // Null and empty text both stop with the same toast before any request is made.
                if (input.getText() == null) {
                    UiHelper.showToast(currentActivity, "请输入手机号");
                    return;
                }
                String phoneNumber = input.getText().toString();
                if (StringUtils.isEmpty(phoneNumber)) {
                    UiHelper.showToast(currentActivity, "请输入手机号");
                    return;
                }
                // Starts the captcha, verify and SMS chain that ends in SmsLoginActivity.
                requestVerifyImage(phoneNumber);
            }
            break;
        }
    };

    /**
     * Handles WeChat authorization through UMShareAPI, then fetches the WeChat profile and
     * forwards it to loginToServer with id 2.
     */
    private final UMAuthListener wxAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(progressDialog);
            // The openid is kept in a field so that loginCallback can pick the WeChat bind branch
            // if the server answers code 1.
            String accessToken = data.get("access_token");
            mWeixinOpenId = data.get("openid");
            // Asks the WeChat user-info endpoint for the profile, passing the token and openid as
            // request parameters.
            Request request = RequestFactory.getRequest("https://api.weixin.qq.com/sns/userinfo", currentActivity);
            request.params("access_token", accessToken, new boolean[0]);
            request.params("openid", mWeixinOpenId, new boolean[0]);
            request.execute(new ToastCallback<String>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    try {
                        JSONObject json = new JSONObject(response.body());
                        // A missing nickname or avatar key leaves the previous field value;
                        // mLocation is passed as it stands.
                        if (json.has("nickname")) {
                            mNickName = json.getString("nickname");
                        }
                        if (json.has("headimgurl")) {
                            mAvatarUrl = json.getString("headimgurl");
                        }
                        loginToServer(2, mWeixinOpenId, mNickName, mLocation, mAvatarUrl);
                    } catch (JSONException e) {
                        // Malformed JSON ends the attempt with a toast and no server login.
                        UiHelper.showToast(currentActivity, "微信登录异常");
                        e.printStackTrace();
                    }
                }

                @Override
                public String convertResponse(Response response) throws Throwable {
                    return response.body().string();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(currentActivity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(currentActivity, "取消了微信授权", Toast.LENGTH_LONG).show();
        }
    };

    private void initLogin() {
        newLoginFlag = getIntent().getIntExtra(EXTRA_NEWLOGIN, 0);
        initView();
    }

    private void initView() {
        agreementView = findViewById(R.id.agreement);
        // Each link's range is the builder length taken before and after appending its title, so
        // the clickable span covers exactly the bracketed title.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("注册或登录即表示同意");
        int userAgreementStart = builder.length();
        builder.append("《用户协议》");
        int userAgreementEnd = builder.length();
        // Opens the user agreement (false); the link is drawn in the skin colour without an
        // underline.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementActivity.Companion.start(currentActivity, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(AppPreferences.getSkinColorValue());
                ds.setUnderlineText(false);
            }
        }, userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("与");
        int privacyStart = builder.length();
        builder.append("《隐私政策》");
        int privacyEnd = builder.length();
        // Same as the span above, but passes true to open the privacy policy.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementActivity.Companion.start(currentActivity, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(AppPreferences.getSkinColorValue());
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // 提交
        findViewById(R.id.btn_login).setOnClickListener(clickListener);

        // 忘记密码
        findViewById(R.id.forgot_password).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        //点击qq登录
        findViewById(R.id.qq_login).setOnClickListener(clickListener);
        //微信登录
        findViewById(R.id.wechat_login).setOnClickListener(clickListener);
        findViewById(R.id.mobile_login).setOnClickListener(clickListener);
        //重设登录密码
        findViewById(R.id.reset_password).setOnClickListener(clickListener);
        //短信和密码登录切换
        findViewById(R.id.tv_login_title).setOnClickListener(clickListener);
        //获取短信
        findViewById(R.id.forgot_password_button).setOnClickListener(clickListener);
    }

    private TextView agreementView;

    /**
     * 点击qq登录
     */
    private void loginQq() {
        // A new Tencent instance is made on every tap; when isSessionValid reports true the tap
        // only logs out, so login needs another tap.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", currentActivity);
        if (!tencent.isSessionValid()) {
            tencent.login(currentActivity, "all", qqListener);
        } else {
            tencent.logout((Context) currentActivity);
        }
    }

    /**
     * 微信授权登录
     */
    private void loginWeixin() {
        // A fresh dialog per attempt keeps a closed one from being reused by wxAuthListener.
        progressDialog = new ProgressDialog(this.currentActivity);
        UMShareAPI.get(currentActivity).doOauthVerify(currentActivity, SHARE_MEDIA.WEIXIN, wxAuthListener);

    }

    /**
     * 输入帐号密码登录
     */
    private void loginWithPassword() {
        // Both fields are trimmed, so whitespace-only input counts as empty and stops with a
        // toast.
        String email = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        if (StringUtils.isEmpty(email)) {
            UiHelper.showToastRes(currentActivity, R.string.login_error_email_empty);
            return;
        }

        String password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            UiHelper.showToastRes(currentActivity, R.string.login_error_password_empty);
            return;
        }

        requestPasswordLogin(email, password);
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            JSONObject jsonObj = (JSONObject) msg.obj;
            // The profile is used only if it has a nickname; a missing province, city or
            // figureurl_qq_2 key throws and no login is posted. Example: province A and city B
            // give location "A-B".
            if (jsonObj.has("nickname")) {
                try {
                    mNickName = jsonObj.getString("nickname");
                    mLocation = jsonObj.getString("province") + "-" + jsonObj.getString("city");
                    mAvatarUrl = jsonObj.getString("figureurl_qq_2");
                    loginToServer(1, mqqOpenId, mNickName, mLocation, mAvatarUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 11101 are forwarded to Tencent, which reports them to
        // qqListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqListener);
        }
        // Request code 1 is used for BindActivity and SmsLoginActivity; their success completes
        // this screen with RESULT_OK as well.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        // Every result also goes to UMShareAPI so WeChat authorization can complete.
        UMShareAPI.get(currentActivity).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        registerBroadcastReceiver();
        initLogin();
        loginCallback = new ToastCallback<UserEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<UserEntity> response) {
                UserEntity data = response.body();

                // Code 0 is success: navigation follows newLoginFlag, user id and nickname are
                // saved only when the user id is non-empty, and the screen finishes either way.
                if (data.getCode() == 0) {
                    if (newLoginFlag == 0) {
                        Intent intent = new Intent(currentActivity, NewHomeActivity.class);
                        startActivity(intent);
                    } else {
                        LoginActivity.this.setResult(RESULT_OK);
                    }
                    if (!TextUtils.isEmpty(data.getUserId())) {
                        UiHelper.showToastRes(currentActivity, R.string.login_success);
                        AppPreferences.setUserIdentifierDeprecated(data.getmUserId());
                        AppPreferences.setUserNickName(data.getmNickName());

                    }
                    finish();
                } else if (data.getCode() == 1 && StringUtils.isEmpty(mWeixinOpenId) && !StringUtils.isEmpty(mqqOpenId)) {
                    Intent intent = new Intent(currentActivity, BindActivity.class);
                    intent.putExtra("extra_qqopenid", mqqOpenId);
                    intent.putExtra("extra_weixinopenid", "");
                    intent.putExtra("extra_qqavatar", mAvatarUrl);
                    intent.putExtra("extra_qqproandcity", mLocation);
                    intent.putExtra("extra_qqnickname", mNickName);
                    startActivityForResult(intent, 1);
                } else if (data.getCode() == 1 && !StringUtils.isEmpty(mWeixinOpenId) && StringUtils.isEmpty(mqqOpenId)) {
                    Intent intent = new Intent(currentActivity, BindActivity.class);
                    intent.putExtra("extra_qqopenid", "");
                    intent.putExtra("extra_weixinopenid", mWeixinOpenId);
                    intent.putExtra("extra_qqavatar", mAvatarUrl);
                    intent.putExtra("extra_qqproandcity", mLocation);
                    intent.putExtra("extra_qqnickname", mNickName);
                    startActivityForResult(intent, 1);
                } else {
                    UiHelper.showToast(currentActivity, data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading view opened in onStart, whether the request succeeded or
                // failed.
                dismissLoadingView();
            }

            @Override
            public void onStart(Request<UserEntity, ? extends Request> request) {
                super.onStart(request);
                showLoadingView();
            }

            @Override
            public UserEntity convertResponse(Response response) throws Throwable {
                UserEntity data = new UserEntity();
                data.parseResult(response.body().string());
                return data;
            }
        };

    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer stops it writing the cooldown to AppPreferences after the screen is
        // gone.
        UMShareAPI.get(currentActivity).release();
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Receives the QQ login result; onError and onCancel do nothing, so a failed or cancelled QQ
     * login shows no message.
     */
    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject obj = (JSONObject) o;
            handleLoginResult(obj);
        }

        /**
         * 处理qq返回结果
         */
        void handleLoginResult(JSONObject resultJsonObj) {
            try {
                // A missing key prints the exception and leaves the fields at their previous
                // values; on a first attempt the empty-openid check below then stops the flow with
                // a dialog.
                mqqOpenId = resultJsonObj.getString("openid");
                mQqAccessToken = resultJsonObj.getString("access_token");
                mQqExpiresIn = resultJsonObj.getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mqqOpenId.equals("")) {
                UiHelper.showDialog(currentActivity, "登录失败", "登录失败，无法获取到openId", "知道了");
                return;
            }
            // Applies the openid and token to tencent, then requests the profile; the answer goes
            // to stateHolder as a Message with what 0 for handleMessage.
            QqToken qqToken = LoginActivity.this.tencent.getQQToken();
            final QqUserInfo infoAbout = new QqUserInfo(currentActivity,
                    qqToken);
            LoginActivity.this.tencent.setOpenId(mqqOpenId);
            LoginActivity.this.tencent.setAccessToken(mQqAccessToken, mQqExpiresIn);
            infoAbout.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Message msg1 = new Message();
                    msg1.obj = o;
                    msg1.what = 0;
                    stateHolder.sendMessage(msg1);
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cooldown is stored in seconds. Example: 45 gives a 45000 ms timer ticking each second;
        // after the first tick about 44000 ms remain and 44 is stored, and onFinish writes 0 so
        // verifyImageCode sends a new SMS.
        long leftTime = AppPreferences.getLoginCountdownTime();
        if (leftTime > 0) {
            smsCountDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                @Override
                public void onFinish() {
                    AppPreferences.setLoginCountdownTime(0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    AppPreferences.setLoginCountdownTime(millisUntilFinished / 1000);
                }
            };
            smsCountDownTimer.start();
        }

    }

    private void requestPasswordLogin(String email, String password) {
        // Posts UserName and PassWord to the login endpoint; the raw PostRequest cast lets the
        // typed loginCallback be used.
        Request request = RequestFactory.postRequest("https://api.portal.example/v99/User/Login.aspx", currentActivity);
        @SuppressWarnings("unchecked")
        PostRequest<UserEntity> r1 = (PostRequest) request;
        r1.params("UserName", email, new boolean[0])
                .params("PassWord", password, new boolean[0])
                .execute(loginCallback);
    }

    private void requestVerifyImage(String phoneNumber) {
        // Asks for a slider captcha for this device serial; on code 0 the dialog shows the block
        // and shadow images at the given y, and its callback sends the threshold to
        // verifyImageCode.
        Request request = RequestFactory.postRequest("https://api.portal.example/v99/Method/Post.aspx", currentActivity);
        @SuppressWarnings("unchecked")
        final PostRequest<BaseEntity> post = (PostRequest<BaseEntity>) ((PostRequest) request).params("Serial", DeviceUtils2.getDeviceSerial(), new boolean[0])
                .params("Act", "getVerifyImg", new boolean[0]);
        post.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity validateEntity = response.body();
                // A non-zero code shows the server message and no dialog.
                if (validateEntity.getCode() != 0) {
                    UiHelper.showToast(currentActivity, validateEntity.getMessage());
                    return;
                }
                DialogUtils.showCaptchaDialog(currentActivity, validateEntity.getBlockImage(),
                        validateEntity.getShadowImage(),
                        validateEntity.getY(), (x, threshold, dialog) -> verifyImageCode(threshold, dialog, phoneNumber));
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                ResponseBody body = response.body();
                // A missing body yields an empty BaseEntity instead of throwing.
                if (body != null) {
                    entity.parseResult(body.string());
                }
                return entity;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<BaseEntity> response) {
                super.onError(response);
                dismissLoadingView();
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                super.onStart(request);
                showLoadingView();
            }
        });
    }

    private void verifyImageCode(Float threshold, Dialog dialog, String phoneNumber) {
        // Sends the captcha answer with the threshold truncated to int as X; for example 123.7 is
        // sent as 123.
        Request request = RequestFactory.postRequest("https://api.portal.example/v99/Method/Post.aspx", currentActivity);
        @SuppressWarnings("unchecked")
        final PostRequest<BaseEntity> post = (PostRequest<BaseEntity>) ((PostRequest) request).params("X", threshold.intValue(), new boolean[0])
                .params("Serial", DeviceUtils2.getDeviceSerial(), new boolean[0])
                .params("Act", "VerifyImg", new boolean[0]);
        post.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                ResponseBody body = response.body();
                if (body != null) {
                    entity.parseResult(body.string());
                }
                return entity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity validateEntity = response.body();
                // On success a new SMS is sent only if no cooldown remains; during a cooldown the
                // SMS is skipped and SmsLoginActivity opens directly.
                if (validateEntity.getCode() == 0) {
                    long leftTime = AppPreferences.getLoginCountdownTime();
                    if (leftTime <= 0) {
                        sendSmsCode(dialog, phoneNumber);
                    } else {
                        dialog.cancel();
                        Intent intent = new Intent(currentActivity, SmsLoginActivity.class);
                        intent.putExtra("PhoneNumber", phoneNumber);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // A wrong answer, like a network error below, closes the dialog and requests a
                    // fresh captcha so the user retries with a new image.
                    UiHelper.showToast(currentActivity, validateEntity.getMessage());
                    dialog.cancel();
                    requestVerifyImage(phoneNumber);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<BaseEntity> response) {
                super.onError(response);
                dialog.cancel();
                requestVerifyImage(phoneNumber);
            }
        });
    }

    private void sendSmsCode(Dialog dialog, String phoneNumber) {
        // Asks the server to send an SMS login code to phoneNumber; the captcha dialog is closed
        // in onFinish whatever the outcome.
        Request request = RequestFactory.postRequest("https://api.portal.example/v99/Method/Post.aspx", currentActivity);
        @SuppressWarnings("unchecked")
        final PostRequest<BaseEntity> r1 = (PostRequest<BaseEntity>) ((PostRequest) request).params("PhoneNumber", phoneNumber, new boolean[0])
                .params("Serial", DeviceUtils2.getDeviceSerial(), new boolean[0])
                .params("Act", "SmsLogin", new boolean[0]);
        r1.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                ResponseBody body = response.body();
                if (body != null) {
                    entity.parseResult(body.string());
                }
                return entity;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.cancel();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                // Only code 0 opens SmsLoginActivity, with request code 1 so its success finishes
                // this screen.
                if (entity.getCode() == 0) {
                    Intent intent = new Intent(currentActivity, SmsLoginActivity.class);
                    intent.putExtra("PhoneNumber", phoneNumber);
                    startActivityForResult(intent, 1);
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                }
            }
        });
    }

    private void loginToServer(int id, String openId, String nickName, String location, String avatarUrl) {
        // Third-party login on the same endpoint as password login: id 1 posts openId as OpenId,
        // any other id as WxOpenId, with City, NickName and Avatar alongside.
        Request request = RequestFactory.postRequest("https://api.portal.example/v99/User/Login.aspx", currentActivity);
        @SuppressWarnings("unchecked")
        PostRequest<UserEntity> r1 = (PostRequest) request;
        r1.params(id == 1 ? "OpenId" : "WxOpenId", openId, new boolean[0])
                .params("City", location, new boolean[0])
                .params("NickName", nickName, new boolean[0])
                .params("Avatar", avatarUrl, new boolean[0])
                .execute(loginCallback);
    }
}
