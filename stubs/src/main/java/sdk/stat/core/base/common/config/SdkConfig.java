/*
 * Stand-in for the statistics SDK's SdkConfig (sdk.stat.core, no artifact known), a plain
 * stand-in: nothing is reported. Holds the app id the SDK was set up with (empty until set).
 */
package sdk.stat.core.base.common.config;

public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public String appId = "";

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }
}
