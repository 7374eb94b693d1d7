package com.norvinor.website.util.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The result code of a silent install, read from the package manager's output: 1 for success,
 * else the failure's code, which picks the install_err message shown.
 */
public class ApkInstallUtilsTest {

    @Test
    public void successIsOne() {
        assertEquals(1, ApkInstallUtils.resultCode("Performing Streamed Install\nSuccess\n"));
    }

    @Test
    public void failuresGiveThePackageManagerCodes() {
        assertEquals(-1, ApkInstallUtils.resultCode("Failure [INSTALL_FAILED_ALREADY_EXISTS]"));
        assertEquals(-4, ApkInstallUtils.resultCode("Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]"));
        assertEquals(-7, ApkInstallUtils.resultCode("Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE: signatures do not match]"));
        assertEquals(-103, ApkInstallUtils.resultCode("Failure [INSTALL_PARSE_FAILED_NO_CERTIFICATES]"));
        assertEquals(-110, ApkInstallUtils.resultCode("Error: something else"));
    }
}
