/*
 * Opens an H5 game from its app detail page and checks the JavaScript bridge between the page and
 * the app. playFromDetail taps play on app 6 and builds the H5GameActivity from the intent the
 * detail screen started. page fetches the game URL through the stub server, the same way the web
 * view would. webView unwraps the SDK WebView to the platform WebView so Robolectric's shadow can
 * report the registered interfaces. The pay test takes the order JSON out of the served HTML and
 * calls the bridge's Pay directly, as the page's script would.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.utils.HttpUtils;
import com.norvinor.website.R;
import com.norvinor.website.jsfunction.JSFunction;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class H5GameTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void loggedIn() {
        AppPreferences.setUserIdentifier("10001");
    }

    /** Taps "play" on the H5 game's detail (app 6, H5 game 9001) and starts the game screen it opens. */
    private H5GameActivity playFromDetail() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(6, "像素消消乐");
        tap(detail.findViewById(R.id.btn_bottom_download));
        // A one-element array lets the lambda store the intent it polls for, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        assertTrue("the game opens", StubServerRule.await(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null));
        assertEquals(H5GameActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(H5GameActivity.class, next[0]).setup().get();
    }

    /** The page at the game's address, as the web view gets it. */
    private static String page(String url) throws Exception {
        // HttpUtils.toStubServer rewrites the game's public host to the stub server, so the same
        // URL the activity received can be fetched in the test.
        HttpUrl served = HttpUtils.toStubServer(HttpUrl.parse(url));
        return new OkHttpClient().newCall(new Request.Builder().url(served).build()).execute().body().string();
    }

    private static android.webkit.WebView webView(H5GameActivity game) {
        // getView exposes the platform WebView behind the SDK view; Robolectric's shadowOf works
        // only on that platform class.
        return (android.webkit.WebView) ((WebView) game.findViewById(R.id.web_view)).getView();
    }

    @Test
    public void anH5GameOpensFromItsDetailWithTheBridge() throws Exception {
        H5GameActivity game = playFromDetail();
        JSONObject token = server.store().list("h5_tokens").getJSONObject(0);
        String url = game.getIntent().getStringExtra("url");
        // The URL embeds the token the server issued in h5_tokens, which shows the detail screen
        // asked for a token before opening the game.
        assertTrue(url, url.startsWith("http://h5.gamehub.example/entergame/user/" + token.getString("Token") + "/game/9001/"));
        assertTrue(shadowOf(webView(game)).getJavascriptInterface("sdkcall") instanceof JSFunction);
        assertTrue(page(url).contains("<h1>像素消消乐</h1>"));
    }

    @Test
    public void aPayCallFromThePageAnswersUnpaid() throws Exception {
        H5GameActivity game = playFromDetail();
        String html = page(game.getIntent().getStringExtra("url"));
        // The page carries the order as the argument of JSON.stringify(...) in an attribute ending
        // "))'>". Adding 15, the length of "JSON.stringify(", skips the call's name so only the
        // JSON text is kept.
        String order = html.substring(html.indexOf("JSON.stringify(") + 15, html.indexOf("))'>"));
        JSFunction bridge = (JSFunction) shadowOf(webView(game)).getJavascriptInterface("sdkcall");
        // Alipay is installed.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        // A resolvable activity is registered for the alipays: VIEW intent, so the app finds the
        // payment app installed and offers that option in its dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);

        bridge.Pay(order);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertNotNull(payDialog);
        tap(payDialog.findViewById(R.id.alipay_area));

        // The payment never completes, so the app reports the user-cancelled toast. The server
        // still keeps the order it created, with status unpaid.
        assertTrue(StubServerRule.await(() -> "用户中途取消".equals(ForumTestSteps.toast())));
        JSONObject stored = server.store().list("pay_orders").getJSONObject(0);
        assertEquals("gem60", stored.getString("ProductId"));
        assertEquals("unpaid", stored.getString("Status"));
    }
}
