/*
 * Signs in as user 10001 by writing preferences directly, then walks the account screens reached
 * from the profile editor. Taps go through UserTaps.tap, and each started screen is built with
 * ForumTestSteps.follow. Server-side effects are checked on the player record taken from the
 * StubServer store. The tests read changes from player without a fresh lookup, so find must return
 * the stored record itself. Captcha and SMS steps use AccountTestSteps, which is given the rule.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** The account screens reached from the profile editor (the user centre's avatar), signed in as "player". */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The user record looked up before each test. Tests read server changes from it and also edit
     * it to set up state, as the phone-binding test does.
     */
    private JSONObject player;

    @Before
    public void signIn() {
        // The record whose UserId is 10001. Later assertions read from this same object.
        player = server.store().find("users", "UserId", "10001");
        // What a login and the user centre store.
        AppPreferences.setUserIdentifierDeprecated("10001");
        AppPreferences.setUserAccount("player");
        AppPreferences.setUserMobile("13800000001");
    }

    /** The profile editor as the user centre opens it. */
    private EditUserInfoActivity openProfile(boolean mobileBound) {
        // mobileBound is passed as EXTRA_MOBILEBIND. The phone-binding test opens with false after
        // removing the number from both the store and preferences.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra(EditUserInfoActivity.EXTRA_USERNAME, "player")
                .putExtra(EditUserInfoActivity.EXTRA_USERNICKNAME, "玩家小明")
                .putExtra(EditUserInfoActivity.EXTRA_USERGENDER, "男")
                .putExtra(EditUserInfoActivity.EXTRA_USERBIRTHDAY, "2000/01/01")
                .putExtra(EditUserInfoActivity.EXTRA_MOBILEBIND, mobileBound);
        return Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void aNewNicknameIsStoredAndShown() {
        EditUserInfoActivity profile = openProfile(true);
        tap(profile.findViewById(R.id.ll_editnickname));
        // The nickname editor is a dialog, so the latest dialog is taken. This holds only if no
        // other dialog opened after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_input)).setText("新昵称");
        tap(dialog.findViewById(R.id.go));
        TextView shown = profile.findViewById(R.id.tv_nickname);
        // The label changes only after the server answers, so it is polled. The record check then
        // confirms the server saved the name.
        assertTrue(StubServerRule.await(() -> "新昵称".equals(shown.getText().toString())));
        assertEquals("新昵称", player.getString("NickName"));
    }

    @Test
    public void afterChangingThePasswordOnlyTheNewOneLogsIn() {
        EditUserInfoActivity profile = openProfile(true);
        tap(profile.findViewById(R.id.ll_changepassword));
        ChangePasswordActivity change = follow(profile, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_old_pwd)).setText("player123");
        ((EditText) change.findViewById(R.id.et_enter_password)).setText("fresh456");
        ((EditText) change.findViewById(R.id.et_check_password)).setText("fresh456");
        tap(change.findViewById(R.id.btn_bind_mobile_submit));
        // On success the change screen finishes and the identifier is cleared, so the user must
        // log in again.
        assertTrue(StubServerRule.await(change::isFinishing));
        assertEquals("", AppPreferences.getUserIdentifier());

        // follow builds the LoginActivity that the change screen started.
        LoginActivity login = follow(change, LoginActivity.class);
        tap(login.findViewById(R.id.tv_login_title));
        ((EditText) login.findViewById(R.id.et_name)).setText("player");
        ((EditText) login.findViewById(R.id.et_password)).setText("player123");
        tap(login.findViewById(R.id.btn_login));
        // The old password must now fail, with the wrong-credentials message shown as a toast.
        assertTrue(StubServerRule.await(() -> "用户名或密码错误".equals(ForumTestSteps.toast())));
        ((EditText) login.findViewById(R.id.et_password)).setText("fresh456");
        tap(login.findViewById(R.id.btn_login));
        // The new password succeeds: the screen finishes and the identifier is written back as
        // 10001.
        assertTrue(StubServerRule.await(login::isFinishing));
        assertEquals("10001", AppPreferences.getUserIdentifier());
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() {
        // Clearing the number in both the store record and preferences makes the account start
        // unbound.
        player.remove("PhoneNumber");
        AppPreferences.setUserMobile(null);
        EditUserInfoActivity profile = openProfile(false);
        tap(profile.findViewById(R.id.ll_bindaccount));
        BindAccountInfoActivity accounts = follow(profile, BindAccountInfoActivity.class);
        tap(accounts.findViewById(R.id.linear_mobile_account));
        BindMobileActivity bind = follow(accounts, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.et_enter_phone)).setText("13900000009");
        tap(bind.findViewById(R.id.btn_enter_identifycode));
        // The captcha is solved before waiting for the code record in sms_codes for the entered
        // number.
        AccountTestSteps.solveCaptcha(server);
        assertTrue(StubServerRule.await(() -> server.store().find("sms_codes", "PhoneNumber", "13900000009") != null));
        ((EditText) bind.findViewById(R.id.et_check_code)).setText(AccountTestSteps.smsCode(server, "13900000009"));
        tap(bind.findViewById(R.id.btn_bind_mobile_submit));
        assertTrue(StubServerRule.await(bind::isFinishing));
        assertEquals("13900000009", player.getString("PhoneNumber"));
        // The bind screen reports success to its caller through the extra_mobilebind flag of its
        // result intent.
        assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("extra_mobilebind", false));
    }

    @Test
    public void loggingOutForgetsTheUser() {
        EditUserInfoActivity profile = openProfile(true);
        tap(profile.findViewById(R.id.rl_loginout));
        // The confirmation dialog's OK is tapped. The assertions follow at once without await, so
        // logging out needs no server answer.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));
        assertTrue(profile.isFinishing());
        assertEquals("", AppPreferences.getUserIdentifier());
        assertEquals("", AppPreferences.getUserNickName());
    }

    @Test
    public void unregisteringDeletesTheAccount() {
        EditUserInfoActivity profile = openProfile(true);
        tap(profile.findViewById(R.id.ll_unregister));
        UnregisterAccountActivity unregister = follow(profile, UnregisterAccountActivity.class);
        // The unregister screen is expected to prefill the mobile stored in signIn.
        assertEquals("13800000001", ((EditText) unregister.findViewById(R.id.et_phoneNum)).getText().toString());
        tap(unregister.findViewById(R.id.btn_send_code));
        AccountTestSteps.solveCaptcha(server);
        assertTrue(StubServerRule.await(() -> server.store().find("sms_codes", "PhoneNumber", "13800000001") != null));
        ((EditText) unregister.findViewById(R.id.et_pwd)).setText("player123");
        ((EditText) unregister.findViewById(R.id.et_code)).setText(AccountTestSteps.smsCode(server, "13800000001"));
        tap(unregister.findViewById(R.id.btn_submit));
        assertTrue(StubServerRule.await(unregister::isFinishing));
        // The account record must be gone from the store and the local identifier cleared.
        assertNull(server.store().find("users", "UserId", "10001"));
        assertEquals("", AppPreferences.getUserIdentifier());
    }

    @Test
    public void aNewAvatarIsUploadedAndStored() throws Exception {
        // Camera permission and mounted storage let the photo path go ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // a device with storage
        EditUserInfoActivity profile = openProfile(true);
        tap(profile.findViewById(R.id.ll_changeavatar));
        tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rl_photo));
        // SubjectPublishTest.pickAndCrop hands me.jpg to the profile screen as the picked and
        // cropped image.
        SubjectPublishTest.pickAndCrop(profile, "me.jpg");
        assertTrue(StubServerRule.await(() -> "头像修改成功".equals(ForumTestSteps.toast())));
        // The stored Avatar must be an uploaded path under /upload/. The value itself is the
        // failure message.
        assertTrue(player.getString("Avatar"), player.getString("Avatar").startsWith("/upload/"));
    }
}
