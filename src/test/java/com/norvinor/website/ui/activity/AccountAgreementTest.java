/*
 * Opens the login screen, finds the clickable spans in its agreement text and taps the second one.
 * The intent it starts is replayed into AgreementActivity, whose web view must load the bundled
 * PrivacyPolicy.html asset. That asset must itself contain the policy title.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.norvinor.website.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AccountAgreementTest {

    @Test
    public void theLoginScreensPrivacyLinkShowsThePrivacyPolicyPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Index 1 depends on getSpans order. If the spans are reordered, this check fails before
        // the click.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(agreement);

        Intent next = shadowOf(login).getNextStartedActivity();
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        // getView exposes the platform WebView, whose shadow records the last loaded URL.
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("PrivacyPolicy.html")) {
            // The \A delimiter makes next read the whole stream as a single token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("隐私政策"));
        }
    }
}
