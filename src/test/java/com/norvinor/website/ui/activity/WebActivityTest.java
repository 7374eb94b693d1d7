/*
 * A single test that WebActivity shows the title from extra_title and loads the URL from
 * extra_url. The URL is read from the shadow of the first WebView found in the window.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Depth-first in child order: it returns the first WebView found, or null if the tree has
     * none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aWebPageOpensWithItsTitle() {
        String url = "https://service.helpdesk.example/v99/Service/KeFu.aspx?UserId=";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("extra_title", "在线客服").putExtra("extra_url", url);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(shows(page, "在线客服"));
        // Compared with equals, so the activity must load the URL exactly as passed, with nothing
        // added or changed.
        assertEquals(url, shadowOf(web(page.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
