/*
 * Screen that binds a phone number to the account, or unbinds it when the launching intent says
 * one is already bound. That bound flag sets the titles, whether the phone field can be edited and
 * the request parameters. Sending a code runs a chain: a slider captcha is fetched, the slider
 * value is verified, and only then is the SMS requested; a failed verify fetches a new captcha.
 * Submitting posts the number and code, and on success flips the flag and returns it to the caller
 * as the activity result. A 60-second countdown locks the send button between SMS requests.
 */
package com.norvinor.website.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.DialogUtils;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 手机绑定
 * 已绑定的为手机解绑界面
 * 未绑定的为手机绑定界面
 */
public class BindMobileActivity extends BaseActivity
{
	/**
	 * Intent extra the caller sets to true when a phone is already bound; initView reads it, and a
	 * missing extra means false, which is binding mode.
	 */
	public static final String EXTRA_ISMOBILE = "extra_ismobile";
	private EditText phoneEdit;
	private Button sendCodeButton;
	private EditText codeEdit;
	/**
	 * The initial true is replaced from the intent in initView. After a successful submit the flag
	 * is flipped, so the result sent back reflects the new state.
	 */
	private boolean isMobileBound = true;
	/**
	 * Runs 60 s with 1 s ticks and is started from sendSmsCode's onStart. The label uses integer
	 * division, so 45500 ms remaining shows 45. When it finishes, the button is re-enabled.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			sendCodeButton.setEnabled(false);
			sendCodeButton.setText("剩余(" + millisUntilFinished / 1000 + ")秒");
		}

		@Override
		public void onFinish()
		{
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("发送验证码");
		}
	};
	/**
	 * One listener serves the back, submit and send-code buttons and dispatches on the view id.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back:
					// Back always returns the current bound flag as RESULT_OK, even when nothing
					// changed, so the caller can update its state.
					Intent intent = new Intent();
					intent.putExtra("extra_mobilebind", isMobileBound);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case R.id.btn_bind_mobile_submit:
					String mobile = phoneEdit.getText().toString();
					String code = codeEdit.getText().toString();
					// Submit sends the typed values without local checks; the server response
					// alone decides success.
					bindPhone(mobile, code);
					break;
				case R.id.btn_enter_identifycode:
					mobile = phoneEdit.getText().toString();
					// The local phone check requires a non-empty value that is digits only and
					// exactly 11 characters; a 10-digit entry or one starting with '+' gets the
					// format toast.
					if (StringUtils.isEmpty(mobile))
					{
						UiHelper.showToast(currentActivity, "请输入手机号");
					}
					else if (!TextUtils.isDigitsOnly(mobile) || mobile.length() != 11)
					{
						UiHelper.showToast(currentActivity, "请输入正确的手机号");
					}
					else
					{
						// A valid number starts the captcha step rather than the SMS itself; the
						// SMS is sent only after verifyImage succeeds.
						requestVerifyImage(mobile);
					}
					break;
			}
		}
	};

	private void initView()
	{
		Intent intent = getIntent();
		isMobileBound = intent.getBooleanExtra(EXTRA_ISMOBILE, false);
		DeviceUtils2.getSerial();
		TextView btnBack = findViewById(R.id.btn_back);
		if (isMobileBound)
		{
			btnBack.setText("手机解绑");
		}
		else
		{
			btnBack.setText("手机绑定");
		}
		btnBack.setOnClickListener(clickListener);
		TextView submitButton = findViewById(R.id.btn_bind_mobile_submit);
		if (isMobileBound)
		{
			submitButton.setText("解    绑");
		}
		else
		{
			submitButton.setText("绑    定");
		}
		submitButton.setOnClickListener(clickListener);
		phoneEdit = findViewById(R.id.et_enter_phone);
		// In unbind mode the stored mobile is shown and locked, so the user unbinds that number;
		// if none is stored, the field stays empty and editable.
		if (isMobileBound)
		{
			String mobile = AppPreferences.getUserMobile();
			if (!StringUtils.isEmpty(mobile))
			{
				phoneEdit.setText(mobile);
				phoneEdit.setEnabled(false);
			}
		}
		else
		{
			// In bind mode the field is cleared and left editable for a new number.
			phoneEdit.setText("");
			phoneEdit.setEnabled(true);
		}
		codeEdit = findViewById(R.id.et_check_code);
		sendCodeButton = findViewById(R.id.btn_enter_identifycode);
		sendCodeButton.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed()
	{
		// Sets the same result as the back button. setResult has to come before finish for the
		// caller to receive it.
		Intent intent = new Intent();
		intent.putExtra("extra_mobilebind", isMobileBound);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmobile);
		registerBroadcastReceiver();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops pending ticks from touching the button after the screen is destroyed.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}


	/**
	 * 获取验证图片信息
	 *
	 * @param mobile
	 */
	private void requestVerifyImage(final String mobile)
	{
		// Asks for a captcha image keyed by the device serial; verifyImage sends the same serial
		// with the slider value.
		PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);
		postRequest
				.params("Serial", DeviceUtils2.getSerial())
				.params("Act", "getVerifyImg");

		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				ResponseBody body = response.body();
				// A null body yields an unparsed entity instead of throwing.
				if (body != null)
				{
					String result = body.string();
					entity.parseResult(result);
				}
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity resultEntity = responseWrapper.body();
				// A non-zero code is a failure: the server message is shown and no captcha dialog
				// opens.
				if (resultEntity.getCode() != 0)
				{
					UiHelper.showToast(currentActivity, resultEntity.getMessage());
					return;
				}

				// Builds the slider captcha from the returned block image, shadow image and y
				// offset. The user's slider value goes to verifyImage together with the mobile
				// captured here.
				DialogUtils.showCaptchaDialog(currentActivity, resultEntity.getBlockImage(), resultEntity.getShadowImage(), resultEntity.getY(), new DialogUtils.CaptchaListener()
				{
					@Override
					public void onCaptchaResult(long time, float value, AlertDialog dialog)
					{
						verifyImage(value, dialog, mobile);
					}
				});
			}

			@Override
			public void onError(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				super.onError(responseWrapper);
				dismissLoadingView();
			}

			@Override
			public void onFinish()
			{
				// Hides the loading overlay shown in onStart; onError also hides it.
				dismissLoadingView();
			}

			@Override
			public void onStart(Request<BaseEntity, ? extends Request> request)
			{
				super.onStart(request);
				showLoadingView();
			}
		});
	}

	/**
	 * 发送手机验证码
	 *
	 * @param mobile
	 */
	private void sendSmsCode(String mobile)
	{
		// CheckExists is 0 in unbind mode and 1 in bind mode.
		PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);

		postRequest
				.params("Act", "SendSmsCode")
				.params("CheckExists", isMobileBound ? 0 : 1)
				.params("PhoneNumber", mobile);

		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				String result = response.body().string();
				entity.parseResult(result);
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity result = responseWrapper.body();
				// On a non-zero code the timer is cancelled and onFinish is called directly. This
				// re-enables the button at once instead of after 60 s; the same happens on a
				// network error.
				if (result.getCode() == 0)
				{
					UiHelper.showToast(currentActivity, "短信发送成功，请注意查收");
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
			}

			@Override
			public void onError(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				super.onError(responseWrapper);
				countDownTimer.cancel();
				countDownTimer.onFinish();
			}

			@Override
			public void onStart(Request<BaseEntity, ? extends Request> request)
			{
				super.onStart(request);
				// The countdown starts when the request begins, so the button is already locked
				// while the response is pending.
				countDownTimer.start();
			}
		});
	}

	/**
	 * 绑定或者解绑手机
	 *
	 * @param mobile
	 * @param code
	 */
	private void bindPhone(String mobile, String code)
	{
		// One action covers both directions: in unbind mode NewPhoneNumber is empty, and in bind
		// mode it repeats the typed number sent as PhoneNumber.
		PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);

		postRequest.params("Act", "BindPhoneNumber")
				.params("UserId", AppPreferences.getUserIdentifier())
				.params("PhoneNumber", mobile)
				.params("NewPhoneNumber", isMobileBound ? "" : mobile)
				.params("VerifyCode", code);

		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity result = new BaseEntity();
				String temp = response.body().string();
				result.parseResult(temp);
				return result;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity result = responseWrapper.body();
				if (result.getCode() == 0)
				{
					if (isMobileBound)
					{
						UiHelper.showToast(currentActivity, "手机解绑成功");
					}
					else
					{
						UiHelper.showToast(currentActivity, "手机绑定成功");
					}
					// The flag is flipped before the result is built, so the caller gets the new
					// state: unbinding returns false and binding returns true.
					isMobileBound = !isMobileBound;
					Intent intent = new Intent();
					intent.putExtra("extra_mobilebind", isMobileBound);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}

	/**
	 * The slider value is truncated to int before it is sent as X, so 123.8 becomes 123.
	 */
	private void verifyImage(Float value, final Dialog dialog, final String mobile)
	{
		PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);
		postRequest

				.params("X", value.intValue())
				.params("Serial", DeviceUtils2.getSerial())
				.params("Act", "VerifyImg");

		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				ResponseBody body = response.body();
				if (body != null)
				{
					String result = body.string();
					entity.parseResult(result);
				}
				return entity;
			}

			@Override
			public void onError(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				super.onError(responseWrapper);
				// On a network error the dialog is closed and a fresh captcha is fetched, so the
				// retry uses a new image.
				dialog.cancel();
				requestVerifyImage(mobile);
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity resultEntity = responseWrapper.body();
				// The dialog closes on any server reply. A zero code moves on to the SMS; any
				// other code shows the message and fetches a new captcha.
				dialog.cancel();
				if (resultEntity.getCode() == 0)
				{
					sendSmsCode(mobile);
				}
				else
				{
					UiHelper.showToast(currentActivity, resultEntity.getMessage());
					requestVerifyImage(mobile);
				}
			}
		});
	}

}
