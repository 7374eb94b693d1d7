/*
 * Lets a user finish logging in with an SMS code sent to the number passed in. On every tick the
 * resend countdown is copied into AppPreferences, so reopening the screen resumes the remaining
 * seconds instead of starting again at 60. Resending and logging in are separate requests whose
 * replies are read the same way. A successful login stores the user's id and nickname, clears the
 * saved countdown and answers RESULT_OK.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 短信验证码登录界面
 * <p>
 * LoginActivity starts it (request code 1) once the server has sent a code to "PhoneNumber", or
 * while the last code's countdown still runs. A successful login answers RESULT_OK, so the login
 * screen closes too.
 */
public class SmsLoginActivity extends BaseActivity {
	/** Seconds before another code may be requested; LoginActivity reads the rest from the prefs. */
	private static final long SMS_INTERVAL_SECONDS = 60;

	private String phoneNumber;
	private EditText codeEdit;
	private TextView resendButton;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_login);
		registerBroadcastReceiver();
		phoneNumber = getIntent().getStringExtra("PhoneNumber");
		initView();
		// Seconds left from an earlier countdown. The value is 0 after a countdown has finished or
		// after a login.
		long leftTime = AppPreferences.getLoginCountdownTime();
		// A fresh code was just sent when no countdown is left over from an earlier one.
		startCountDown(leftTime > 0 ? leftTime : SMS_INTERVAL_SECONDS);
	}

	private void initView()
	{
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView phoneText = findViewById(R.id.tv_phone_number);
		phoneText.setText(phoneNumber);
		codeEdit = findViewById(R.id.et_sms_code);
		resendButton = findViewById(R.id.btn_resend_code);
		resendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendSmsCode();
			}
		});
		findViewById(R.id.btn_sms_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String code = codeEdit.getText().toString().trim();
				if (StringUtils.isEmpty(code))
				{
					UiHelper.showToast(currentActivity, "请输入验证码");
				}
				else
				{
					loginWithSmsCode(code);
				}
			}
		});
	}

	private void startCountDown(long seconds)
	{
		// The earlier timer is cancelled so that two timers never write the label and the saved
		// seconds at the same time.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		// Saved before the timer starts, so the full value is kept even if the screen closes
		// before the first tick.
		AppPreferences.setLoginCountdownTime(seconds);
		resendButton.setEnabled(false);
		// The label is set at once, for example "重新发送(60s)", instead of waiting for the first
		// tick.
		resendButton.setText("重新发送(" + seconds + "s)");
		countDownTimer = new CountDownTimer(seconds * 1000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Example: with 42300 ms left, 42 is saved, so a later visit resumes from 42
				// seconds.
				AppPreferences.setLoginCountdownTime(millisUntilFinished / 1000);
				resendButton.setText("重新发送(" + (millisUntilFinished / 1000) + "s)");
			}

			@Override
			public void onFinish()
			{
				// 0 marks that no countdown is left, so the next visit starts with a fresh 60
				// seconds.
				AppPreferences.setLoginCountdownTime(0);
				resendButton.setEnabled(true);
				resendButton.setText("重新发送");
			}
		};
		countDownTimer.start();
	}

	/**
	 * Asks for another code, the same call LoginActivity makes after the image captcha.
	 */
	private void sendSmsCode()
	{
		PostRequest postRequest = RequestFactory.<BaseEntity>postRequest("https://api.portal.example/v99/Method/Post.aspx", currentActivity);
		postRequest.params("PhoneNumber", phoneNumber)
				.params("Serial", DeviceUtils2.getDeviceSerial())
				.params("Act", "SmsLogin");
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
					// A successful resend starts the full 60 seconds again, replacing any
					// countdown still running.
					startCountDown(SMS_INTERVAL_SECONDS);
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}

	private void loginWithSmsCode(String code)
	{
		PostRequest postRequest = RequestFactory.<UserEntity>postRequest("https://api.portal.example/v99/User/Login.aspx", currentActivity);
		postRequest.params("PhoneNumber", phoneNumber)
				.params("VerifyCode", code);
		postRequest.execute(new ToastCallback<UserEntity>(currentActivity)
		{
			@Override
			public UserEntity convertResponse(Response response) throws Throwable
			{
				// Read the way LoginActivity reads the same answer.
				UserEntity entity = new UserEntity();
				ResponseBody body = response.body();
				if (body != null)
				{
					entity.parseResult(body.string());
				}
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<UserEntity> responseWrapper)
			{
				UserEntity data = responseWrapper.body();
				if (data.getCode() == 0)
				{
					// The id and nickname are stored only when the reply has a user id; on code 0
					// the screen still closes with RESULT_OK.
					if (!TextUtils.isEmpty(data.getUserId()))
					{
						UiHelper.showToastRes(currentActivity, R.string.login_success);
						AppPreferences.setUserIdentifierDeprecated(data.getmUserId());
						AppPreferences.setUserNickName(data.getmNickName());
					}
					// Cleared so that a later visit does not resume an old countdown.
					AppPreferences.setLoginCountdownTime(0);
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					UiHelper.showToast(currentActivity, data.getMessage());
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// The timer is cancelled, but the seconds saved at its last tick stay in the preferences,
		// and the next onCreate resumes from them.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
