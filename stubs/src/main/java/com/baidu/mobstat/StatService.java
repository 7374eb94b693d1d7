/*
 * Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat, not on Maven Central), a
 * plain stand-in: nothing is reported. getTestDeviceId gives this device's id (an MD5 of the
 * Android id and the package), stable across calls.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StatService {

    public static String getTestDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + "|" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return seed;
        }
    }
}
