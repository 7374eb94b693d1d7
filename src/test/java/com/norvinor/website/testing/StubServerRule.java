/*
 * Wraps each test with a StubServer. before starts it, publishes its base URL as the stub.server
 * property and as the image host, and resets the double-tap guard. after cancels pending OkGo
 * calls before clearing the property and stopping the server. await is static, so tests and
 * helpers can poll without holding the rule instance.
 */
package com.norvinor.website.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.norvinor.stubserver.StubServer;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.stubserver.Store;
import com.norvinor.website.util.dialog.UiHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port of this machine for one test and points the app's HTTP
 * stand-in at it (system property stub.server) and the app's image host; {@link #await} runs the main looper until the
 * app's background calls have answered.
 */
public class StubServerRule extends ExternalResource {

    /**
     * Set in before and used by store and after. It is null until the rule has run.
     */
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 asks for any free port.
        server = StubServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        // The server's pictures' host, as the app stores it at start (NewHomeActivity, from Init.aspx).
        AppPreferences.setImageHost(server.baseUrl());
        // Each test's clock starts over near 0: the double-tap guard's last tap is put more than a second
        // before it, as in a freshly started app, so no tap of an earlier test blocks this one's first.
        ReflectionHelpers.setStaticField(UiHelper.class, "lastClickTime", -Duration.ofSeconds(2).toMillis());
    }

    @Override
    protected void after() {
        OkGo.getInstance().cancelAll();  // no answer of this test reaches the next one
        System.clearProperty("stub.server");
        server.stop();
    }

    public Store store() {
        return server.store();
    }

    /** Runs the main looper until the condition holds (at most ten seconds); false if it never did. */
    public static boolean await(BooleanSupplier condition) {
        // A wall-clock deadline ten seconds after the first call.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idle runs the tasks posted to the main thread, so results handed back by background
            // threads become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives background threads time to deliver before the next drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last drain and check after the deadline, so a result that arrived during the final
        // sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
