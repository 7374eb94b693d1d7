/*
 * Pairs a tracking address with its event name. getEvent returns "" instead of null, since
 * VastParser passes null when a Tracking tag has no event attribute.
 */
package com.vallavan.lib.leto.api.ad.vast;

/**
 * A VAST tracking address and the playback event it belongs to (start, midpoint, complete ...).
 */
public class Tracking {

    public String url;
    private String event;

    public Tracking(String event, String url) {
        this.event = event;
        this.url = url;
    }

    public String getEvent() {
        return event == null ? "" : event;
    }
}
