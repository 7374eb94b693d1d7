/*
 * Returns a user-agent string that is never null: the web view's default where available,
 * otherwise the http.agent property, otherwise an empty string.
 */
package com.norvinor.website.util.HTTP.helper;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * The device's web user agent (the system's http.agent where the web view can't give it).
 */
public class UserAgentHelper {

    public static String getUserAgent(Context context) {
        String agent = null;
        // getDefaultUserAgent exists only from API 17; on older versions, or if it throws, the
        // property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                agent = null;
            }
        }
        if (agent == null) {
            agent = System.getProperty("http.agent");
        }
        return agent == null ? "" : agent;
    }
}
