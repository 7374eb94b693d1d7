/*
 * Stand-in for the statistics SDK's SdkInfo (sdk.stat.core, no artifact known), a plain stand-in:
 * nothing is reported. The version of the statistics library.
 */
package sdk.stat.core.base.common;

public final class SdkInfo {
    private static final String VERSION = "1.0.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
