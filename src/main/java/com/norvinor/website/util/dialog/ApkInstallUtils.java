/*
 * installApk and uninstall hand off to system screens with an intent and return at once.
 * installApkSilently runs the pm command and gathers its combined output, and resultCode turns
 * that text into a number: 1 when it contains Success, otherwise a code from the position of the
 * first matching name in FAILURES or PARSE_FAILURES, or INTERNAL_ERROR when nothing matches or the
 * process can't be run.
 */
package com.norvinor.website.util.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvinor.website.util.handler.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Installing and removing packages: through the system installer (the user confirms), or silently
 * with "pm install" where the app may run it; the silent result is 1 for success or the package
 * manager's negative failure code (-1 ALREADY_EXISTS ... -110 INTERNAL_ERROR).
 */
public class ApkInstallUtils {

    /**
     * Index i maps to code -(i + 1): the first name gives -1, and INSTALL_FAILED_INVALID_URI, at
     * index 2, gives -3.
     */
    private static final String[] FAILURES = {
            "INSTALL_FAILED_ALREADY_EXISTS", "INSTALL_FAILED_INVALID_APK", "INSTALL_FAILED_INVALID_URI",
            "INSTALL_FAILED_INSUFFICIENT_STORAGE", "INSTALL_FAILED_DUPLICATE_PACKAGE",
            "INSTALL_FAILED_NO_SHARED_USER", "INSTALL_FAILED_UPDATE_INCOMPATIBLE",
            "INSTALL_FAILED_SHARED_USER_INCOMPATIBLE", "INSTALL_FAILED_MISSING_SHARED_LIBRARY",
            "INSTALL_FAILED_REPLACE_COULDNT_DELETE", "INSTALL_FAILED_DEXOPT", "INSTALL_FAILED_OLDER_SDK",
            "INSTALL_FAILED_CONFLICTING_PROVIDER", "INSTALL_FAILED_NEWER_SDK", "INSTALL_FAILED_TEST_ONLY",
            "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE", "INSTALL_FAILED_MISSING_FEATURE",
            "INSTALL_FAILED_CONTAINER_ERROR", "INSTALL_FAILED_INVALID_INSTALL_LOCATION",
            "INSTALL_FAILED_MEDIA_UNAVAILABLE", "INSTALL_FAILED_VERIFICATION_TIMEOUT",
            "INSTALL_FAILED_VERIFICATION_FAILURE", "INSTALL_FAILED_PACKAGE_CHANGED",
            "INSTALL_FAILED_UID_CHANGED"
    };
    /**
     * Index i maps to -(100 + i): INSTALL_PARSE_FAILED_NOT_APK gives -100 and the last name gives
     * -109.
     */
    private static final String[] PARSE_FAILURES = {
            "INSTALL_PARSE_FAILED_NOT_APK", "INSTALL_PARSE_FAILED_BAD_MANIFEST",
            "INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION", "INSTALL_PARSE_FAILED_NO_CERTIFICATES",
            "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES", "INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING",
            "INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME", "INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID",
            "INSTALL_PARSE_FAILED_MANIFEST_MALFORMED", "INSTALL_PARSE_FAILED_MANIFEST_EMPTY"
    };
    /**
     * One past the parse codes; used when the output names no known failure, or when the process
     * can't run or its wait is interrupted.
     */
    private static final int INTERNAL_ERROR = -110;

    /**
     * Opens the system installer for the package file.
     */
    public static void installApk(Context context, String apkPath) {
        // Null arguments return silently.
        if (context == null || apkPath == null) {
            return;
        }
        File file = new File(apkPath);
        // A missing file ends after UiHelper.showToast, with no intent started.
        if (!file.exists()) {
            UiHelper.showToast(context, "安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI comes from FileUtils2; the read grant lets the installer open it, and NEW_TASK
        // lets a non-activity context start the installer.
        intent.setDataAndType(FileUtils2.getFileUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void install(Context context, String apkPath) {
        installApk(context, apkPath);
    }

    /**
     * Installs (replacing) with "pm install -r"; returns 1 on success, else the failure code.
     */
    public static int installApkSilently(Context context, String apkPath) {
        // A missing file returns -3, the same code as INSTALL_FAILED_INVALID_URI.
        if (apkPath == null || !new File(apkPath).exists()) {
            return -3;
        }
        StringBuilder output = new StringBuilder();
        try {
            // -r replaces an installed package; stderr is merged into stdout so that failure names
            // are read from the same stream.
            Process process = new ProcessBuilder("pm", "install", "-r", apkPath)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            // The exit status isn't used; only the output text decides the result.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return INTERNAL_ERROR;
        }
        return resultCode(output.toString());
    }

    static int resultCode(String output) {
        // Success is checked first and as a substring, so output that contains it returns 1
        // whatever else it says.
        if (output.contains("Success")) {
            return 1;
        }
        for (int i = 0; i < FAILURES.length; i++) {
            if (output.contains(FAILURES[i])) {
                // The first match in array order wins.
                return -(i + 1);
            }
        }
        for (int i = 0; i < PARSE_FAILURES.length; i++) {
            if (output.contains(PARSE_FAILURES[i])) {
                return -(100 + i);
            }
        }
        return INTERNAL_ERROR;
    }

    /**
     * Opens the system's uninstall screen for the package.
     */
    public static void uninstall(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        // ACTION_DELETE with a package: URI opens the system's uninstall screen; NEW_TASK allows a
        // non-activity context to start it.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
