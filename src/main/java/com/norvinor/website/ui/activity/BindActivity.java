/*
 * Binds a third-party login to an existing account identified by username and password. The
 * openids and profile fields come from the launching intent, and a missing extra is null. Clicking
 * bind checks that both inputs are non-empty and then posts everything in one request. On server
 * code 0 the screen finishes with RESULT_OK. Other controls go back or open password reset.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class BindActivity extends BaseActivity {
    private EditText accountInput, passwordInput;
    /**
     * Filled once from the intent in initView and sent unchanged with every bind attempt.
     */
    private String qqOpenId, wxOpenId, nickName, city, avatarUrl;
    public final static String EXTRA_QQOPENID ="extra_qqopenid";
    public final static String EXTRA_WEIXINOPENID ="extra_weixinopenid";
    public final static String EXTRA_QQNICKNAME ="extra_qqnickname";
    public final static String EXTRA_QQPROANDCITY ="extra_qqproandcity";
    public final static String EXTRA_QQAVATAR ="extra_qqavatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        registerBroadcastReceiver();

        initView();
    }

    private void initView(){
        // Runs before any extras or views are read.
        DeviceUtils2.init();

        // getStringExtra gives null for an absent key, so the platform that was not used leaves
        // its openid null.
        qqOpenId = getIntent().getStringExtra(EXTRA_QQOPENID);
        wxOpenId = getIntent().getStringExtra(EXTRA_WEIXINOPENID);
        nickName = getIntent().getStringExtra(EXTRA_QQNICKNAME);
        avatarUrl = getIntent().getStringExtra(EXTRA_QQAVATAR);
        city = getIntent().getStringExtra(EXTRA_QQPROANDCITY);

        accountInput = findViewById(R.id.edit_bindaccount);
        passwordInput = findViewById(R.id.edit_bindpwd);

        Button bindBtn = this.findViewById(R.id.btn_bindaccount);
        bindBtn.setOnClickListener(clickListener);

        TextView forgetTxt= this.findViewById(R.id.txt_loginforget);
        forgetTxt.setOnClickListener(clickListener);

        ColorPressChangeTextView backBtn = this.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.txt_loginforget:
                    Intent intent2 = new Intent(currentActivity, ResetPWordActivity.class);
                    // Opens password reset with login type "1".
                    intent2.putExtra("extra_logintype","1");
                    startActivity(intent2);
                    break;
                case R.id.btn_bindaccount:
                    String accountStr = accountInput.getText().toString();
                    String passwordStr = passwordInput.getText().toString();
                    // The account is checked first, so when both fields are empty only the account
                    // toast appears and no request is sent.
                    if (StringUtils.isEmpty(accountStr))
                        UiHelper.showToastRes(currentActivity, R.string.empty_account);
                    else if (StringUtils.isEmpty(passwordStr))
                        UiHelper.showToastRes(currentActivity, R.string.empty_password);
                    else {
                        PostRequest<UserEntity> request = RequestFactory.<UserEntity>postRequest("https://file.appsite.example/MarketHandle.aspx", currentActivity);
                        // Sends both openids and the QQ-named profile extras together, whichever
                        // platform supplied them.
                        request.params("Act", "bindQQAccount")
                                .params("OpenId", qqOpenId)
                                .params("WxOpenId", wxOpenId)
                                .params("UserName", accountStr)
                                .params("PassWord", passwordStr)
                                .params("City", city)
                                .params("NickName", nickName)
                                .params("Avatar", avatarUrl);
                        request.execute(new ToastCallback<UserEntity>(currentActivity) {

                            @Override
                            public UserEntity convertResponse(okhttp3.Response response) throws Throwable {
                                UserEntity userEntity = new UserEntity();
                                userEntity.parseResult(response.body().string());
                                return userEntity;
                            }

                            @Override
                            public void onSuccess(Response<UserEntity> responseWrapper) {
                                UserEntity userEntity= responseWrapper.body();
                                // Code 0 always finishes with RESULT_OK, but the user id and
                                // nickname are saved to AppPreferences only when getUserId() is
                                // non-empty.
                                if (userEntity.getCode() == 0){
                                    if (!TextUtils.isEmpty(userEntity.getUserId())){
                                        UiHelper.showToastRes(currentActivity, R.string.login_success);
                                        // The values stored are from getmUserId() and
                                        // getmNickName().
                                        AppPreferences.setUserIdentifierDeprecated(userEntity.getmUserId());
                                        AppPreferences.setUserNickName(userEntity.getmNickName());
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                else UiHelper.showToast(currentActivity, userEntity.getMessage());
                            }
                        });
                    }
                    break;
            }
        }

    };
}
