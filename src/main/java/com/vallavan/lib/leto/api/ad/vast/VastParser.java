/*
 * Walks a VAST string once with an XmlPullParser, building a VastAdLoader. An Ad start tag opens a
 * new Ad, and a Linear start tag inside an Ad opens a new Linear. While a Linear is open, its
 * Duration, MediaFile, Tracking, ClickThrough and ClickTracking tags are copied into it, and the
 * Linear's end tag closes it. All other tags are passed over, and any parse fault ends the walk,
 * keeping what was already added.
 */
package com.vallavan.lib.leto.api.ad.vast;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a VAST document (Ad / InLine / Creatives / Creative / Linear) into a VastAdLoader. A
 * document that cannot be read gives the ads read so far.
 */
public class VastParser {

    public static VastAdLoader parse(String xml) {
        VastAdLoader loader = new VastAdLoader();
        // A null string gives an empty loader with no ads.
        if (xml == null) {
            return loader;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            VastAdLoader.Ad ad = null;
            VastAdLoader.Linear linear = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Ad".equals(name)) {
                        ad = new VastAdLoader.Ad();
                        loader.getAds().add(ad);
                    } else if ("Linear".equals(name) && ad != null) {
                        linear = new VastAdLoader.Linear();
                        ad.getInLine().getCreatives().getCreative().getLinears().add(linear);
                    } else if (linear != null) {
                        if ("Duration".equals(name)) {
                            // Example: <Duration> 00:00:15 </Duration> is stored trimmed, as
                            // "00:00:15".
                            linear.duration = text(parser);
                        } else if ("MediaFile".equals(name)) {
                            VastAdLoader.MediaFile file = new VastAdLoader.MediaFile();
                            // Read before text(), because nextText moves the parser off the start
                            // tag, after which the attributes can no longer be read.
                            file.type = parser.getAttributeValue(null, "type");
                            file.url = text(parser);
                            linear.getMediaFiles().getMediaFileList().add(file);
                        } else if ("Tracking".equals(name)) {
                            String trackingEvent = parser.getAttributeValue(null, "event");
                            linear.getTrackingEvents().getTrackings().add(new Tracking(trackingEvent, text(parser)));
                        } else if ("ClickThrough".equals(name)) {
                            linear.getVideoClicks().clickThrough = text(parser);
                        } else if ("ClickTracking".equals(name)) {
                            linear.getVideoClicks().getClickTrackings().add(text(parser));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "Linear".equals(parser.getName())) {
                    // Clearing linear keeps any tags after this Linear out of it.
                    linear = null;
                }
                // After text() the parser sits on the element's end tag, so next() moves past it
                // without reading the element twice.
                event = parser.next();
            }
        } catch (Exception e) {
            // A broken document keeps what was read before the fault.
        }
        return loader;
    }

    private static String text(XmlPullParser parser) throws Exception {
        // nextText accepts only an element holding plain text; a child element makes it throw,
        // which ends the walk through the catch in parse. Surrounding whitespace is trimmed, and
        // null becomes an empty string.
        String text = parser.nextText();
        return text == null ? "" : text.trim();
    }
}
