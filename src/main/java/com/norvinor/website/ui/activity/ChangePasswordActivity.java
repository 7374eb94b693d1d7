/*
 * Screen for changing the logged-in user's password. The submit handler checks the three fields
 * locally and only then calls changePassword, which posts the old and new passwords with the
 * stored user id. On success the stored identity and profile fields are cleared and the login
 * screen is opened, so the user has to sign in again.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

/**
 * 更改密码界面
 */
public class ChangePasswordActivity extends BaseActivity {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;

	private void initView()
	{
		oldPasswordEdit = findViewById(R.id.et_old_pwd);
		newPasswordEdit = findViewById(R.id.et_enter_password);
		confirmPasswordEdit = findViewById(R.id.et_check_password);
		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                finish();
			}
		});
		ColorPressChangeButton submitButton = findViewById(R.id.btn_bind_mobile_submit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				String confirmPassword = confirmPasswordEdit.getText().toString();
				// Checks run in order and stop at the first failure: empty old, empty new, empty
				// confirm, length, then match. For example, new 'abc' with confirm 'abcd' reports
				// the length rule, not the mismatch.
				if (StringUtils.isEmpty(oldPassword))
				{
					UiHelper.showToast(currentActivity, "请输入旧密码");
				}
				else if (StringUtils.isEmpty(newPassword))
				{
					UiHelper.showToast(currentActivity, "请输入新密码");
				}
				else if (StringUtils.isEmpty(confirmPassword))
				{
					UiHelper.showToast(currentActivity, "请输入确认密码");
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
					// Only the old and new passwords are sent; the confirm field exists only for
					// the local match check.
					changePassword(oldPassword, newPassword);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		registerBroadcastReceiver();
		initView();
	}

	/**
	 * 提交更改密码
	 *
	 * @param oldPassword
	 * @param newPassword
	 */
	private void changePassword(String oldPassword, String newPassword)
	{
		PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Method/Post.aspx", currentActivity);

		postRequest.params("Act", "EditPassword")
				.params("UserId", AppPreferences.getUserIdentifier())
				.params("oldPassWord", oldPassword)
				.params("PassWord", newPassword);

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
					// Clears the stored identifier, mobile, account, nickname and avatar before
					// opening login, so the old identity does not remain in preferences.
					AppPreferences.setUserIdentifierDeprecated(null);
					AppPreferences.setUserMobile(null);
					AppPreferences.setUserAccount(null);
					AppPreferences.setUserNickName(null);
					AppPreferences.setUserAvatar(null);
					UiHelper.showToast(currentActivity, "修改密码成功，请重新登录");
					Intent intent = new Intent(currentActivity, LoginActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so pressing back from login does not return
					// here.
					finish();
				}
				else
				{
					// Any rejection from the server is shown using its returned message.
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}
}
