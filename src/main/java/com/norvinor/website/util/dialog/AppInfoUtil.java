/*
 * Builds a UUID string from build constants only, so it stays the same for as long as those
 * constants do.
 */
package com.norvinor.website.util.dialog;

import android.os.Build;

import java.util.UUID;

/**
 * A device id made from the build's fixed fields, the same on every run of the same device and
 * needing no permission.
 */
public class AppInfoUtil {

    public static String getUniquePsuedo() {
        // This is string concatenation, not addition: "35" followed by one last digit of each of
        // six lengths, e.g. a 7-letter BOARD adds "7" and a 12-letter BRAND adds "2", always eight
        // characters.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        // The two int hashes are widened to the UUID's high and low 64 bits.
        return new UUID(devIdShort.hashCode(), fingerprint.hashCode()).toString();
    }
}
