/*
 * Holds a parsed VAST document as a tree of containers that are all created up front, so every
 * getter returns a live, non-null object or list. Callers and VastParser add to these directly.
 * Each Ad has exactly one InLine, one Creatives and one Creative; only the Creative's list of
 * Linears varies. Each Linear owns its media files, tracking events and click data.
 */
package com.vallavan.lib.leto.api.ad.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document: its ads, each with the inline creative's linear parts (duration, media
 * files, tracking events, click trackers).
 */
public class VastAdLoader {

    /**
     * Returned as is, not copied; VastParser appends to this list.
     */
    private final List<Ad> ads = new ArrayList<>();

    public List<Ad> getAds() {
        return ads;
    }

    public static class Ad {
        private final InLine inLine = new InLine();

        public InLine getInLine() {
            return inLine;
        }
    }

    public static class InLine {
        private final Creatives creatives = new Creatives();

        public Creatives getCreatives() {
            return creatives;
        }
    }

    public static class Creatives {
        /**
         * There is a single Creative, so all Linears of an Ad land in the same list, whichever
         * Creative tag held them in the XML.
         */
        private final Creative creative = new Creative();

        public Creative getCreative() {
            return creative;
        }
    }

    public static class Creative {
        private final List<Linear> linears = new ArrayList<>();

        public List<Linear> getLinears() {
            return linears;
        }
    }

    public static class Linear {
        /**
         * Package-private so that VastParser can write it directly; stays "00:00:00" when the
         * Linear has no Duration tag.
         */
        String duration = "00:00:00";
        private final MediaFiles mediaFiles = new MediaFiles();
        private final TrackingEvents trackingEvents = new TrackingEvents();
        private final VideoClicks videoClicks = new VideoClicks();

        /** hh:mm:ss */
        public String getDuration() {
            return duration;
        }

        public MediaFiles getMediaFiles() {
            return mediaFiles;
        }

        public TrackingEvents getTrackingEvents() {
            return trackingEvents;
        }

        public VideoClicks getVideoClicks() {
            return videoClicks;
        }
    }

    public static class MediaFiles {
        private final List<MediaFile> mediaFileList = new ArrayList<>();

        public List<MediaFile> getMediaFileList() {
            return mediaFileList;
        }
    }

    public static class MediaFile {
        /**
         * Filled from the MediaFile text and its type attribute; type is null when the attribute
         * is absent.
         */
        public String url;
        public String type;
    }

    public static class TrackingEvents {
        private final List<Tracking> trackings = new ArrayList<>();

        public List<Tracking> getTrackings() {
            return trackings;
        }
    }

    public static class VideoClicks {
        /**
         * Null until a ClickThrough tag is read; a later ClickThrough in the same Linear replaces
         * it, while each ClickTracking is appended to the list.
         */
        String clickThrough;
        private final List<String> clickTrackings = new ArrayList<>();

        public String getClickThrough() {
            return clickThrough;
        }

        public List<String> getClickTrackings() {
            return clickTrackings;
        }
    }
}
