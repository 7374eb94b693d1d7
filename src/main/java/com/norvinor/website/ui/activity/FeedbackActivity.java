/*
 * Collects free-text feedback from one input field and posts it to a guestbook endpoint. Tapping
 * commit checks the trimmed text locally first: it must be non-empty and pass the sensitive-word
 * check, or no request is made. The request callback shows a loading view from start to finish and
 * parses the raw body into a BaseEntity. The screen closes only when the parsed code is 0.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class FeedbackActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		registerBroadcastReceiver();
		setupButtons();
	}
	
	/**
	 * Both buttons share one listener, which dispatches on the view id.
	 */
	private void setupButtons() {
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_commit).setOnClickListener(clickListener);
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_commit:
				submitFeedback();
				break;
			}
		}
	};
	
	private void submitFeedback() {
		// Trimming first means whitespace-only input counts as empty and gets the error toast
		// instead of being sent.
		String content = ((EditText)findViewById(R.id.input)).getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			UiHelper.showToastRes(currentActivity, R.string.error_feedback_content);
		}else if (SensitiveWordChecker.containsSensitiveWords(content, 2)) {
			UiHelper.showToast(currentActivity, "您输入的内容包含敏感字符，请确认后重新填写");
		}else {
			postFeedback(content);
		}
	}
	
	private void postFeedback(final String content) {
	    // The text is sent as the "Content" form parameter.
	    Request<BaseEntity, ? extends Request> request = RequestFactory.postRequest("https://feedback.host.example/v99/Service/GuestBook.aspx", currentActivity);
	    request.params("Content", content);
	    request.execute(new ToastCallback<BaseEntity>(currentActivity) {
	        @Override
	        public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
	        	final BaseEntity entity = response.body();
                // Code 0 means success, so the screen confirms and closes. Any other code keeps
                // the screen open with the server message, so the text can be edited and sent
                // again.
                if (entity.getCode() == 0) {
                	UiHelper.showToastRes(FeedbackActivity.this.currentActivity, R.string.post_guestbook_success);
                	finish();
                }else{
                	UiHelper.showToast(FeedbackActivity.this.currentActivity, entity.getMessage());
                }
	        }
	
	        @Override
	        public void onFinish() {
	            super.onFinish();
	            dismissLoadingView();
	        }
	
	        @Override
	        public BaseEntity convertResponse(Response response) throws Throwable {
				BaseEntity entity = new BaseEntity();
				entity.parseResult(response.body().string());
				return entity;
	        };
	
	        @Override
	        public void onStart(Request<BaseEntity, ? extends Request> request) {
	            super.onStart(request);
	            showLoadingView();
	        }
	    });
	}
}
