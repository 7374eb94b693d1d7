/*
 * Holds the name of the platform that served an ad. getPlatform returns an empty string instead of
 * null, so callers can compare it directly.
 */
package com.vallavan.lib.leto.api.ad.bean;

/**
 * Which ad platform served an ad (adview, yike, hongyiapi ...): the platform decides the report
 * macros and the end page.
 */
public class AdConfig {

    private String platform;

    public AdConfig(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform == null ? "" : platform;
    }
}
