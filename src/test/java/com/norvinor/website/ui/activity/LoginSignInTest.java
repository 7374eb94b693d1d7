/*
 * Logs in through the Tencent and UMShareAPI WEIXIN sign-ins, with test identities set on those
 * SDKs before the login screen opens. An openid unknown to the server sends the user to
 * BindActivity, where binding to an existing account stores the openid on it. An openid already
 * stored on a user logs that user straight in. The @After hook clears both identities so that no
 * later test signs in with them.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.content.Intent;
import android.widget.EditText;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Login through the QQ and WeChat sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignInTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void signOut() {
        // Identities are static on the SDK classes, so they would otherwise carry over into every
        // later test in the same process.
        Tencent.setTestIdentity(null, null);
        UMShareAPI.setTestIdentity(SHARE_MEDIA.WEIXIN, null);
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.EXTRA_NEWLOGIN, 1)).setup().get();
    }

    @Test
    public void aNewQqLoginIsBoundToAnExistingAccount() throws Exception {
        // The first object is the token answer and the second the profile; "qq-open-0001" is not
        // stored on any seeded user, so the app cannot log in directly.
        Tencent.setTestIdentity(new JSONObject().put("openid", "qq-open-0001").put("access_token", "token").put("expires_in", "7776000"),
                new JSONObject().put("nickname", "QQ玩家").put("province", "广东").put("city", "深圳").put("figureurl_qq_2", ""));
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.qq_login));
        assertTrue(StubServerRule.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult toBind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindActivity.class.getName(), toBind.intent.getComponent().getClassName());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, toBind.intent).setup().get();
        ((EditText) bind.findViewById(R.id.edit_bindaccount)).setText("player");
        ((EditText) bind.findViewById(R.id.edit_bindpwd)).setText("player123");
        tap(bind.findViewById(R.id.btn_bindaccount));
        assertTrue(StubServerRule.await(bind::isFinishing));
        // After binding, the server stores the openid on user 10001, the account whose name and
        // password were entered, and the app logs that user in.
        assertEquals("qq-open-0001", server.store().find("users", "UserId", "10001").getString("OpenId"));
        assertEquals("10001", AppPreferences.getUserIdentifier());
    }

    @Test
    public void aBoundWeChatLoginSignsStraightIn() {
        // The openid is put on user 10002 in the store before the login screen opens, so the
        // server finds a bound account on the first call and no bind screen appears.
        server.store().find("users", "UserId", "10002").put("WxOpenId", "wx-open-0001");
        Map<String, String> identity = new HashMap<>();
        identity.put("openid", "wx-open-0001");
        identity.put("access_token", "token");
        UMShareAPI.setTestIdentity(SHARE_MEDIA.WEIXIN, identity);
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.wechat_login));
        // Finishing with 10002 stored shows the login went straight through, without starting
        // BindActivity.
        assertTrue(StubServerRule.await(login::isFinishing));
        assertEquals("10002", AppPreferences.getUserIdentifier());
    }
}
