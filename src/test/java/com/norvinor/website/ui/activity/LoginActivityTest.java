package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.util.DialogUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static LoginActivity typePassword(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        tap(login.findViewById(R.id.tv_login_title));
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void loggingInFromTheUserCentreShowsTheUser() {
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivityTest.awaitPages(home.get());
        home.get().setPageIndex(4);
        // The user centre's page is laid out on a later frame: the clock moves on while waiting for it.
        assertTrue("the user centre shows", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return home.get().findViewById(R.id.tv_nickname) != null;
        }));
        TextView nickName = home.get().findViewById(R.id.tv_nickname);
        assertEquals("点击头像登录", nickName.getText().toString());
        tap(home.get().findViewById(R.id.riv_userhead));
        Intent toLogin = shadowOf(home.get()).getNextStartedActivityForResult().intent;

        LoginActivity login = typePassword(toLogin, "player", "player123");
        assertTrue(StubServerRule.await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        home.pause().stop();
        shadowOf(home.get()).receiveResult(toLogin, Activity.RESULT_OK, null);
        home.restart().start().resume();
        assertTrue(StubServerRule.await(() -> "玩家小明".equals(nickName.getText().toString())));
        assertEquals("(ID:10001)", ((TextView) home.get().findViewById(R.id.tv_userid)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = typePassword(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "player", "nope");
        assertTrue(StubServerRule.await(() -> "用户名或密码错误".equals(ForumTestSteps.toast())));
        assertFalse(login.isFinishing());
        assertEquals("", AppPreferences.getUserIdentifier());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyCall() {
        // Any call would now fail, with a network error toast of its own.
        System.setProperty("stub.server", "http://127.0.0.1:1");
        LoginActivity login = typePassword(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "player", "");
        String refusal = login.getString(R.string.login_error_password_empty);
        StubServerRule.await(() -> false);
        assertEquals(refusal, ForumTestSteps.toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loggingInBySmsCodeUsesTheCodeTheServerSent() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.EXTRA_NEWLOGIN, 1)).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        tap(login.findViewById(R.id.forgot_password_button));
        AccountTestSteps.solveCaptcha(server);
        assertTrue(StubServerRule.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult toSms = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SmsLoginActivity.class.getName(), toSms.intent.getComponent().getClassName());

        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, toSms.intent).setup().get();
        ((EditText) sms.findViewById(R.id.et_sms_code)).setText(AccountTestSteps.smsCode(server, "13800000001"));
        tap(sms.findViewById(R.id.btn_sms_login));
        assertTrue(StubServerRule.await(sms::isFinishing));
        assertEquals("10001", AppPreferences.getUserIdentifier());
        shadowOf(login).receiveResult(toSms.intent, shadowOf(sms).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_login_title));
        tap(login.findViewById(R.id.forgot_password));
        Intent next = shadowOf(login).getNextStartedActivity();
        ResetPWordActivity reset = Robolectric.buildActivity(ResetPWordActivity.class, next).setup().get();
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_enter_phone)).setText("13800000001");
        tap(reset.findViewById(R.id.btn_enter_identifycode));
        assertTrue(StubServerRule.await(() -> server.store().find("sms_codes", "PhoneNumber", "13800000001") != null));
        ((EditText) reset.findViewById(R.id.et_check_code)).setText(AccountTestSteps.smsCode(server, "13800000001"));
        ((EditText) reset.findViewById(R.id.et_enter_password)).setText("again789");
        ((EditText) reset.findViewById(R.id.et_check_password)).setText("again789");
        tap(reset.findViewById(R.id.btn_submit));
        assertTrue(StubServerRule.await(reset::isFinishing));
        assertEquals("again789", server.store().find("users", "UserId", "10001").getString("Password"));
    }

    @Test
    public void aMissedCaptchaIsRefusedAndANewOneShown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        tap(login.findViewById(R.id.forgot_password_button));
        AccountTestSteps.slideCaptcha(server, -40);
        assertTrue(StubServerRule.await(() -> "验证失败，请重试".equals(ForumTestSteps.toast())));
        assertEquals(null, server.store().find("sms_codes", "PhoneNumber", "13800000001"));
        AccountTestSteps.solveCaptcha(server);
        assertTrue(StubServerRule.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        assertEquals(SmsLoginActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures decoded as a phone decodes them
    public void aCaptchaPictureGivenAsALinkPlacesThePieceInItsPixels() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        float[] place = {-1};
        // the picture with the gap as a link (the server's 256-pixel placeholder), the piece a 1-pixel PNG
        DialogUtils.showCaptchaDialog(login, "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==",
                System.getProperty("stub.server") + "/art/captcha.png", 0, (time, x, dialog) -> place[0] = x);
        ViewGroup layout = (ViewGroup) ForumTestSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拖动滑块完成拼图").getParent();
        ImageView picture = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        assertTrue("the picture shows", StubServerRule.await(() -> picture.getDrawable() != null));
        SeekBar slider = (SeekBar) layout.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {  // slid to the right end, let go
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, slider.getWidth(), slider.getHeight() / 2f, 0));
        }
        assertTrue("the piece's left edge is within the picture: " + place[0], place[0] >= 0 && place[0] <= 256);
    }
}
