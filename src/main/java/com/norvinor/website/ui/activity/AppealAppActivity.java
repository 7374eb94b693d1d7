/*
 * Shows a form for appealing or reporting an app: the user picks a report type from a radio group,
 * writes content and, for the rb_sfwj type only, a new version number and download URL, then
 * submits. The listener typeChangeListener keeps selectedTypeId and complainType in step with the
 * checked button, and the submit click reads both to decide which checks to run. Input that passes
 * goes to submitComplaint, which posts it as form fields together with the appId taken from the
 * launching Intent. The submitting flag is set when a request starts and cleared when it finishes,
 * and the click handler reads it so a second tap does not post twice. onCreate must set the layout
 * before initViews, because every view is looked up by id there.
 */
package com.norvinor.website.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.HTTP.helper.UserAgentHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

public class AppealAppActivity extends BaseActivity {
    /**
     * Starts as rb_sfwj to match the complainType that initViews reads from that button, so a
     * submit without touching the group is sent as this type and runs its URL and version checks.
     */
    private int selectedTypeId = R.id.rb_sfwj;
    /**
     * Stays 0 until onCreate reads EXTRA_APP_ID, and stays 0 if the Intent carries no such extra;
     * it is sent as is in either case.
     */
    private long appId = 0;
    private String complainType;
    /**
     * True from the request's onStart until its onFinish; the submit click skips submitComplaint
     * while it is true.
     */
    private boolean submitting = false;
    /**
     * Callers put the app id under this key as a long, and onCreate reads it with getLongExtra.
     */
    public static final String EXTRA_APP_ID = "extra_app_id";

    private EditText contentInput;
    private EditText versionInput;
    private EditText urlInput;

    /**
     * Binds the views, gives each radio button a tinted indicator, and wires the listeners; it
     * depends on setContentView having run already.
     */
    private void initViews() {
        ColorPressChangeTextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup radioGroup = findViewById(R.id.rg_group);
        RadioButton rbSfwj = findViewById(R.id.rb_sfwj);
        RadioButton rbZrl = findViewById(R.id.rb_zrl);
        RadioButton rbDzyc = findViewById(R.id.rb_dzyc);
        RadioButton rbCl = findViewById(R.id.rb_cl);
        RadioButton rbCwx = findViewById(R.id.rb_cwx);
        RadioButton rbYbtg = findViewById(R.id.rb_ybtg);
        RadioButton rbJxytw = findViewById(R.id.rb_jxytw);
        // Seeded from the default button's text because the group listener only fires on a change,
        // not for the initial selection.
        complainType = rbSfwj.getText().toString();
        contentInput = findViewById(R.id.et_content);
        versionInput = findViewById(R.id.et_newversion);
        urlInput = findViewById(R.id.et_newurl);

        int color = AppPreferences.getSkinColorValue();
        // Side length of each indicator in pixels, for example 25 dp at density 2.0 gives 50 px,
        // used for both width and height.
        int radix = DensityUtils.dpToPx(currentActivity, 25.0F);

        Drawable checkedRadioBtn = getResources().getDrawable(R.drawable.btn_radio_on_holo_dark);
        Drawable normalRadioBtn = getResources().getDrawable(R.drawable.btn_radio_off_holo_dark);
        ColorPressChangeButton btnSubmit = findViewById(R.id.btn_submit);
        // Each radio button gets its own StateListDrawable, because a drawable keeps its own state
        // and one shared instance would show the state of whichever view set it last.
        StateListDrawable checked0 = new StateListDrawable();
        StateListDrawable unchecked0 = new StateListDrawable();
        StateListDrawable checked1 = new StateListDrawable();
        StateListDrawable unchecked1 = new StateListDrawable();
        StateListDrawable checked2 = new StateListDrawable();
        StateListDrawable checked3 = new StateListDrawable();
        StateListDrawable checked4 = new StateListDrawable();
        //注意设置的顺序，先checked,再设置checkbox
        checked0.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        // SRC_IN paints the skin color over the opaque pixels only, and the filter on the
        // container reaches both the checked and unchecked images it holds.
        checked0.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        checked0.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // indicator would have empty bounds and not be seen.
        checked0.setBounds(0, 0, radix, radix);
        unchecked0.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        unchecked0.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        unchecked0.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        unchecked0.setBounds(0, 0, radix, radix);
        checked1.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        checked1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        checked1.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        checked1.setBounds(0, 0, radix, radix);
        unchecked1.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        unchecked1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        unchecked1.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        unchecked1.setBounds(0, 0, radix, radix);
        checked2.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        checked2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        checked2.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        checked2.setBounds(0, 0, radix, radix);
        checked3.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        checked3.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        checked3.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        checked3.setBounds(0, 0, radix, radix);
        checked4.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedRadioBtn);
        checked4.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        checked4.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normalRadioBtn);
        checked4.setBounds(0, 0, radix, radix);
        // Each indicator goes in the right-hand slot of its button.
        rbSfwj.setCompoundDrawables(null, null, checked0, null);
        rbZrl.setCompoundDrawables(null, null, unchecked0, null);
        rbDzyc.setCompoundDrawables(null, null, checked1, null);
        rbCl.setCompoundDrawables(null, null, unchecked1, null);
        rbCwx.setCompoundDrawables(null, null, checked2, null);
        rbYbtg.setCompoundDrawables(null, null, checked3, null);
        rbJxytw.setCompoundDrawables(null, null, checked4, null);

        // Checking rb_cl shows a notice dialog and hides the content field and submit button;
        // unchecking shows them again, so that type cannot be sent from the form. The group
        // listener also fires for this change.
        rbCl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UiHelper.showDialog(currentActivity, "提醒", "该游戏由网友上传分享如果侵犯了您的权益，请将相关版权证明或授权证明发送到邮箱service@gamesite.example，我们将在24小时内删除该游戏，给您带来的困扰我们深感抱歉。", "知道了");
                    btnSubmit.setVisibility(View.GONE);
                    contentInput.setVisibility(View.GONE);
                } else {
                    contentInput.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(typeChangeListener);
        // Checks run in order and each failure shows a toast and returns, so no request is sent
        // until every check for the chosen type passes.
        btnSubmit.setOnClickListener(view -> {
            if (selectedTypeId == 0) {
                UiHelper.showToast(currentActivity, "请选择一个举报类型。");
                return;
            }
            String content = contentInput.getText().toString();
            String newUrl = urlInput.getText().toString();
            // Empty content is rejected first, then content that SensitiveWordChecker flags at
            // level 2.
            if (StringUtils.isEmpty(content)) {
                UiHelper.showToast(currentActivity, "请填写反馈内容方便我们处理。");
                return;
            } else if (SensitiveWordChecker.containsSensitiveWord(content, 2)) {
                UiHelper.showToast(currentActivity,
                        "您输入的内容包含敏感字符，请确认后重新填写");
                return;
            }
            String newVerNew = "";
            // Only rb_sfwj needs a URL and a version; for every other type newVerNew stays empty,
            // but the text in urlInput is still read and added to the body even when that field is
            // hidden.
            if (selectedTypeId == R.id.rb_sfwj) {
                //该类型需要填写新版本网址和版本号，并逐项校验
                if (StringUtils.isEmpty(newUrl)) {
                    UiHelper.showToast(currentActivity, "请填写更新版本网址。");
                    return;
                } else if (!Patterns.WEB_URL.matcher(newUrl).matches()) {
                    UiHelper.showToast(currentActivity, "请输入正确网址");
                    return;
                } else if (SensitiveWordChecker.containsSensitiveWord(newUrl, 2)) {
                    UiHelper.showToast(currentActivity,
                            "您输入的内容包含敏感字符，请确认后重新填写");
                    return;
                }
                String newVerName = versionInput.getText().toString();
                if (StringUtils.isEmpty(newVerName)) {
                    UiHelper.showToast(currentActivity, "请填写更新的版本号");
                    return;
                } else {
                    // The version is wrapped in its label and a CRLF first, and the check runs on
                    // that whole line, since it is what goes into the body.
                    newVerNew = "版本号:" + newVerName + "\r\n";
                    if (SensitiveWordChecker.containsSensitiveWord(newVerNew, 2)) {
                        UiHelper.showToast(currentActivity,
                                "您输入的内容包含敏感字符，请确认后重新填写");
                        return;
                    }
                }
            }
            // A click with rb_cl checked only shows the notice again and returns without posting.
            if (selectedTypeId == R.id.rb_cl) {
                UiHelper.showDialog(currentActivity, "提醒", "该游戏由网友上传分享如果侵犯了您的权益，请将相关版权证明或授权证明发送到邮箱service@gamesite.example，我们将在24小时内删除该游戏，给您带来的困扰我们深感抱歉。", "知道了");
                return;
            }
            String index = UserAgentHelper.getUserAgent(currentActivity);
            if (!submitting) {
                // The body joins the user agent, the version line, the URL and the content with
                // CRLF; for example agent "UA", version "1.2", URL "a.com" and content "x" give
                // "UA\r\n版本号:1.2\r\na.com\r\nx".
                submitComplaint(index + "\r\n" + newVerNew + newUrl + "\r\n" + content);
            }
        });
    }

    /**
     * Posts the appeal as the form fields Act, AppId, ComplainType and Content, and lets the
     * callback drive the submitting flag and the result.
     */
    private void submitComplaint(String content) {
        String url = "https://service.gamesite.example/v99/Service/GuestBook.aspx";
        PostRequest<BaseEntity> request = RequestFactory.postRequest(url, currentActivity);
        request.params("Act", "AppComplain");
        request.params("AppId", appId);
        request.params("ComplainType", complainType);
        request.params("Content", content);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                // The super calls in each override keep the base ToastCallback behaviour running
                // alongside the code added here.
                super.onStart(request);
                submitting = true;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                // Reads the raw response text and lets BaseEntity.parseResult fill in the code and
                // message.
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper) {
                BaseEntity entity = responseWrapper.body();
                // The server message is shown whatever the code is, so the user also sees why a
                // submission was refused.
                UiHelper.showToast(currentActivity, entity.getMessage());
                // A code of 0 counts as success: the current time is saved as the feedback time in
                // "yyyy-MM-dd HH:mm:ss" form and the screen closes; any other code leaves the form
                // open for another try.
                if (entity.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    AppPreferences.setFeedbackTime(simpleDateFormat.format(date));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared after both success and failure, so a failed submission can be sent
                // again.
                submitting = false;
            }
        });
    }

    /**
     * Records the checked id and the button's text, shows the version and URL fields only for
     * rb_sfwj, and changes the content hint to fit the type.
     */
    private final RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = findViewById(checkedId);
            radioButton.setChecked(true);
            selectedTypeId = checkedId;
            // The type sent to the server is the button's label text, so changing that string in
            // the layout changes the value posted.
            complainType = radioButton.getText().toString();
            if (checkedId == R.id.rb_sfwj) {
                versionInput.setVisibility(View.VISIBLE);
                urlInput.setVisibility(View.VISIBLE);
                contentInput.setHint("请输入该应用的最新版本下载地址，方便我们核实。");
            } else {
                versionInput.setVisibility(View.GONE);
                urlInput.setVisibility(View.GONE);
                contentInput.setHint("请输入您的申诉内容，感谢您对我们的支持。");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        registerBroadcastReceiver();
        initViews();

        // appId is read after initViews, which is fine because it is only used when a submission
        // is posted.
        appId = getIntent().getLongExtra(EXTRA_APP_ID, 0);
    }
}
