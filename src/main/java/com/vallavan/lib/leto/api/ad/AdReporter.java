/*
 * Writes an ad report address to the debug log under the tag AdReporter instead of requesting it.
 * A null or empty address is skipped, and the ad view is not read.
 */
package com.vallavan.lib.leto.api.ad;

import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;

/**
 * Sends an ad's report addresses. Ads are a plain stand-in here (no ad is served, so no report
 * is due): a report is written to the log and nothing goes out.
 */
public class AdReporter {

    public static void report(String url, BaseAdView adView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LetoTrace.d("AdReporter", "report " + url);
    }
}
