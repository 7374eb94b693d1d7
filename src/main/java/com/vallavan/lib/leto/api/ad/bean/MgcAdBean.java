/*
 * Plain data holder for one ad, with public, mutable fields and no checks; every field keeps its
 * Java default (0, false or null) until it is filled. VideoBean carries a video ad's media and
 * trackers, and VideoExt holds the texts and pictures of its end card, which EndCardDialog reads.
 */
package com.vallavan.lib.leto.api.ad.bean;

import com.leto.game.base.ad.bean.mgc.PlayPercentage;

import java.util.List;
import java.util.Map;

/**
 * One ad as the ad server gives it: what to show, where a click goes, the app it may install and
 * the report addresses of each step.
 */
public class MgcAdBean {

    /** 2: the ad downloads an app; otherwise it opens a page. */
    public int adActionType;
    public String adLogo;
    public String clickUrl;
    public String alternateClickUrl;
    public String deeplinkUrl;
    public boolean enableClickVideoPlaying;
    public boolean hideVideoBottom;
    /** 3: the ad came from the platform's own fallback. */
    public int finalAdFrom;

    public String dappName;
    public String dappPkgName;
    public String dappIconUrl;
    public long dappSize;

    /**
     * Null for an ad without video; EndCardDialog then shows no title or text and uses its default
     * button label.
     */
    public VideoBean video;

    /**
     * Expose addresses are grouped under string keys, unlike the other steps, which keep one plain
     * list each; mgcExposeReportUrl and mgcClickReportUrl each carry a single address.
     */
    public Map<String, List<String>> exposeReportUrls;
    public List<String> clickReportUrls;
    public String mgcExposeReportUrl;
    public String mgcClickReportUrl;
    public List<String> landingPageShowReportUrls;
    public List<String> landingPageClickReportUrls;
    public List<String> landingPageCloseReportUrls;
    public List<String> dappStartDownloadReportUrls;
    public List<String> dappDownloadedReportUrls;
    public List<String> dappStartInstallReportUrls;
    public List<String> dappInstalledReportUrls;
    public List<String> dappOpenedReportUrls;
    public List<String> dappDeepLinkReportUrls;

    /**
     * The video of a video ad.
     */
    public static class VideoBean {
        /** 1: the video is described by VAST XML (vastxml); otherwise by the fields below. */
        public int xmltype;
        public String vastxml;
        public String videourl;
        /** Seconds. */
        public int duration;
        public String title;
        public String desc;
        public String iconurl;
        public String endurl;
        public String endimg;
        public String endhtml;
        public List<String> playmonurls;
        public List<String> sptrackers;
        public List<String> cptrackers;
        public List<String> loadedtrackers;
        public List<PlayPercentage> playPercentage;
        /**
         * May be null; EndCardDialog checks it before reading any end-card field.
         */
        public VideoExt ext;
    }

    /**
     * The pictures and texts around the video and of its end card.
     */
    public static class VideoExt {
        public String preimgurl;
        public String endimgurl;
        public String endiconurl;
        public String endtitle;
        public String enddesc;
        /**
         * The end card's button label; if it is null or empty, EndCardDialog shows its default
         * label.
         */
        public String endbutton;
        public String endbuttonurl;
    }
}
