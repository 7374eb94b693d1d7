/*
 * Runs two requests in order. Sending a code asks the server to text one and, on success, locks
 * the button for a 60-second countdown. Submitting checks the form locally, then sends the number,
 * code and new password, and closes the screen when the server answers code 0. Both replies are
 * turned into a BaseEntity in the same way; any other code has its message shown in a toast. The
 * timer is the only state kept between calls, and onDestroy cancels it.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 找回/重设登录密码界面
 * <p>
 * Started from the login and bind screens with "extra_logintype": "1" when the password was
 * forgotten, "0" to set a new login password. Either way the account is proved by an SMS code sent
 * to its bound phone, and the new password then replaces the old one.
 */
public class ResetPWordActivity extends BaseActivity {
	/**
	 * Converted to milliseconds for the timer: 60 × 1000 = 60000 ms, ticking every 1000 ms.
	 */
	private static final long SMS_INTERVAL_SECONDS = 60;

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private TextView sendCodeButton;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pword);
		registerBroadcastReceiver();
		initView();
	}

	private void initView()
	{
		TextView titleText = findViewById(R.id.tv_title);
		// Any value other than "1", a missing extra included, gives the reset title; the rest of
		// the flow is the same.
		titleText.setText("1".equals(getIntent().getStringExtra("extra_logintype")) ? "忘记密码" : "重设登录密码");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		phoneEdit = findViewById(R.id.et_enter_phone);
		codeEdit = findViewById(R.id.et_check_code);
		newPasswordEdit = findViewById(R.id.et_enter_password);
		confirmPasswordEdit = findViewById(R.id.et_check_password);
		sendCodeButton = findViewById(R.id.btn_enter_identifycode);
		sendCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mobile = phoneEdit.getText().toString().trim();
				// Only the length is checked, so any 11 characters pass this step.
				if (mobile.length() != 11)
				{
					UiHelper.showToast(currentActivity, "请输入正确的手机号");
				}
				else
				{
					sendSmsCode(mobile);
				}
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mobile = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				// Passwords are not trimmed, so spaces count toward the length and must match
				// exactly in both boxes.
				String newPassword = newPasswordEdit.getText().toString();
				String confirmPassword = confirmPasswordEdit.getText().toString();
				if (mobile.length() != 11)
				{
					UiHelper.showToast(currentActivity, "请输入正确的手机号");
				}
				else if (StringUtils.isEmpty(code))
				{
					UiHelper.showToast(currentActivity, "请输入验证码");
				}
				else if (StringUtils.isEmpty(newPassword))
				{
					UiHelper.showToast(currentActivity, "请输入新密码");
				}
				else if (newPassword.length() < 6 || newPassword.length() > 20)
				{
					UiHelper.showToast(currentActivity, "密码长度需在6-20位之内");
				}
				else if (!newPassword.equals(confirmPassword))
				{
					UiHelper.showToast(currentActivity, "新密码和确认密码不一致");
				}
				else
				{
					resetPassword(mobile, code, newPassword);
				}
			}
		});
	}

	private void sendSmsCode(String mobile)
	{
		PostRequest postRequest = RequestFactory.<BaseEntity>postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);
		// CheckExists 0: the number must already belong to an account, as for a bound phone.
		postRequest.params("Act", "SendSmsCode")
				.params("CheckExists", 0)
				.params("PhoneNumber", mobile);
		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				ResponseBody body = response.body();
				if (body != null)
				{
					entity.parseResult(body.string());
				}
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity result = responseWrapper.body();
				if (result.getCode() == 0)
				{
					UiHelper.showToast(currentActivity, "短信发送成功，请注意查收");
					// The countdown starts only after the server accepts the request, so a failed
					// send leaves the button enabled.
					startCountDown();
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}

	private void startCountDown()
	{
		// Disabled so that no second code can be requested while the countdown runs.
		sendCodeButton.setEnabled(false);
		countDownTimer = new CountDownTimer(SMS_INTERVAL_SECONDS * 1000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Integer division drops the remainder: 59500 ms left shows "59s".
				sendCodeButton.setText((millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish()
			{
				// When the 60 seconds are over, the button is enabled again with its first label.
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}
		};
		countDownTimer.start();
	}

	private void resetPassword(String mobile, String code, String newPassword)
	{
		PostRequest postRequest = RequestFactory.<BaseEntity>postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);
		postRequest.params("Act", "ResetPassword")
				.params("PhoneNumber", mobile)
				.params("VerifyCode", code)
				.params("PassWord", newPassword);
		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				ResponseBody body = response.body();
				if (body != null)
				{
					entity.parseResult(body.string());
				}
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity result = responseWrapper.body();
				if (result.getCode() == 0)
				{
					UiHelper.showToast(currentActivity, "密码已重设，请用新密码登录");
					// The screen closes on success, returning to whichever screen started it.
					finish();
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Cancelled so that a running timer no longer updates the views of a destroyed screen.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
