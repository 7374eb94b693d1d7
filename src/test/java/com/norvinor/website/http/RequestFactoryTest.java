/*
 * Drives real app requests against the StubServer started by the rule. One test goes through a
 * download button, the other calls RequestFactory directly. The server's store shows what it
 * received, and the shadow toast shows what the user saw. The rule cancels outstanding OkGo calls
 * after each test, so one test's answers never reach another.
 */
package com.norvinor.website.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norvinor.core.manager.account.AccountInfoManager;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.activity.ForumTestSteps;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.dialog.DeviceUtils2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The app's POST requests (RequestFactory) carry the device's Serial and the app's VersionCode,
 * and a failed answer reaches the user as the connection-error toast (ToastCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    /**
     * Must be public for JUnit to apply the rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aPostCarriesSerialAndVersionCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfoManager.setIdentifier(activity, "1001");
        AppEntity game = new AppEntity();
        game.setAppId(70);
        game.setH5GameId(71);
        // Class type 4 with an H5 game id makes the button's click fetch a token, as the Act value
        // asserted below shows.
        game.setGameClassType(4);
        ProgressButtonColor button = new ProgressButtonColor(activity);
        DownloadButtonHelper.bindAppButtonState(game, button, activity, false);
        button.performClick();
        // The request runs off the main thread, and lastRequest stays null until the server has
        // handled one.
        assertTrue(StubServerRule.await(() -> server.store().lastRequest() != null));
        Map<String, String> received = server.store().lastRequest();
        assertEquals("getH5Token", received.get("Act"));
        // Serial must equal what DeviceUtils2 reports and must not be empty.
        assertEquals(DeviceUtils2.getSerial(), received.get("Serial"));
        assertFalse(received.get("Serial").isEmpty());
        assertEquals(String.valueOf(DensityUtils.getVersionCode(activity)), received.get("VersionCode"));
    }

    @Test
    public void anErrorAnswerShowsTheConnectionErrorToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This call is expected to fail. onSuccess is left empty, so only the error path in
        // ToastCallback can show anything.
        RequestFactory.<String>postRequest("https://api.example/v99/Method/NoSuchCall.aspx", activity)
                .execute(new ToastCallback<String>(activity) {
                    @Override
                    public String convertResponse(okhttp3.Response response) throws Throwable {
                        return response.body().string();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    }
                });
        assertTrue(StubServerRule.await(() -> ShadowToast.getLatestToast() != null));
        // ForumTestSteps.toast gives the latest toast's text, which must be the connect_error
        // string.
        assertEquals(activity.getString(R.string.connect_error), ForumTestSteps.toast());
    }
}
