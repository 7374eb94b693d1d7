/*
 * Serves a game's web resources from a locally unpacked resource zip, so a WebView can skip
 * network fetches. loadUrl derives the zip name and URL prefix from the page URL. If that version
 * is not already unpacked, it downloads the zip and unzips it into the "first" folder under the
 * app data directory, then loads the page on the main thread. While firstZipReady is true,
 * getInterceptResponse maps requested URLs onto files in that folder, and a fixed table maps a few
 * script URLs to separately downloaded copies. Interception relies on the fields that loadUrl
 * sets.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.cmcm.cmgame.download.FileDownloader;
import com.cmcm.cmgame.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPacketUtil {

    /**
     * Version and game name come from the fifth and sixth slash-separated parts of the page URL;
     * see parseFirstZipUrl.
     */
    private String version;
    private String cacheDir;
    private String firstPacketDir;
    private String currentUrl;
    private String firstZipName = "";
    private IWebView webView;
    private String firstZipUrl;
    private Handler handler;
    /**
     * Set by loadUrl when the URL parses. It is cleared on a download or unzip failure and after
     * more than ten misses, and while false every interception call returns null.
     */
    private Boolean firstZipReady;
    private Boolean hasUpdate;
    private String urlPrefix;
    /**
     * Counts prefix-matched requests that had no local file; reset by each loadUrl.
     */
    private int missCount = 0;
    private String gameName;
    /**
     * Static, so it reflects whichever instance was built last.
     */
    public static boolean sFirstOpen;

    // remote script URLs that are served from local copies
    static HashMap<String, String> urlToFileName = new HashMap<String, String>() {{
        // Values are file names inside the first folder; the two script paths map to different
        // names so their copies do not overwrite each other.
        put("https://superman.cmcm.com/cmplaysdk/loader.js", "loader.js");
        put("https://superman.cmcm.com/cmplaysdk2/loader.js", "loader2.js");
        put("https://superman.cmcm.com/cmplaysdk/cm/cmplay.2e834.js", "cmplay.2e834.js");
        put("https://superman.cmcm.com/cmplaysdk2/cm/cmplay.2e834.js", "cmplay.2e834_2.js");
    }};

    public FirstPacketUtil(Context context) {
        super();
        // Holds the app's data directory; the zip is downloaded into it and its contents go into
        // the first subfolder.
        cacheDir = context.getApplicationInfo().dataDir;
        firstPacketDir = cacheDir + "/first";
        hasUpdate = false;
        boolean fpack_flag = AdEventTracker.getConfig("", "fpack", false, boolean.class);
        // The non-short-circuit & still calls isCompatible even when the config flag is false.
        sFirstOpen = fpack_flag & CompatUtil.isCompatible();
        // Main-looper handler lets download callbacks hand the page load back to the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Downloads each table script into the same first folder that getInterceptResponseStream reads
     * from, with no completion callback.
     */
    public static void downloadCmplayJs(Context context) {
        String js_dir = context.getApplicationInfo().dataDir + "/first";
        for (Map.Entry<String, String> entry : urlToFileName.entrySet()) {
            FileDownloader.getInstance().download(entry.getKey(), js_dir, entry.getValue(), null);
        }
    }

    public void downloadFirstZip(String url) {
        // Re-parses the URL only when the flag is currently false.
        if (!firstZipReady)
            firstZipReady = parseFirstZipUrl(url);
        // Without a parsed zip URL and name nothing is downloaded, so no callback runs and this
        // method does not load the page.
        if (firstZipUrl != null && !firstZipName.equals("")) {
            final long startTime = System.currentTimeMillis();
            FileDownloader.getInstance().download(firstZipUrl, cacheDir, firstZipName, new FileDownloader.DownloadListener2() {
                @Override
                public void onSuccess(File file) {
                    // The folder is emptied before unpacking so files from another game or version
                    // do not remain.
                    FileUtil.clearDirectory(firstPacketDir);
                    try {
                        ZipUtil.unzip(file.getAbsolutePath(), firstPacketDir);
                        firstZipReady = true;
                        // The zip is deleted only after a successful unzip; on failure this code
                        // leaves it in place.
                        FileUtil.deleteFile(file);
                        Logger.info("gamesdk_first_packet", "download and unzip onSuccess: time=" + (System.currentTimeMillis() - startTime));
                    } catch (Exception e) {
                        firstZipReady = false;
                        Logger.warn("gamesdk_first_packet", e.getMessage());
                    } finally {
                        // The page is loaded whether or not the unzip succeeded; with the flag
                        // false, interception returns null and the WebView loads resources
                        // normally.
                        if (webView != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(currentUrl);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFailure(Exception e) {
                    Logger.warn("gamesdk_first_packet", "onDownloadFailed: " + firstZipUrl + " not found");
                    // A failed download turns interception off but still loads the page.
                    firstZipReady = false;
                    if (webView != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(currentUrl);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Wraps the local stream in a WebResourceResponse with a MIME type chosen by extension. It
     * returns null when the packet is off, no file matches or anything throws, which lets the
     * WebView load the request itself.
     */
    public WebResourceResponse getInterceptResponse(String url) {
        if (firstZipReady == false) {
            return null;
        }
        WebResourceResponse response;
        try {
            // Unknown extensions keep a wildcard type, and .png and .jpg both report image/jpeg. A
            // URL with a query, such as app.js?v=2, matches no suffix and also keeps the wildcard.
            String mimeType = "*";
            if (url.endsWith(".html")) {
                mimeType = "text/html";
            } else if (url.endsWith(".js")) {
                mimeType = "application/javascript";
            } else if (url.endsWith(".css")) {
                mimeType = "text/css";
            } else if (url.endsWith(".png") || url.endsWith(".jpg")) {
                mimeType = "image/jpeg";
            }
            FileInputStream inputStream = getInterceptResponseStream(url);
            response = inputStream != null ? new WebResourceResponse(mimeType, "utf-8", inputStream) : null;
        } catch (Exception e) {
            response = null;
            Logger.error("gamesdk_first_packet", "getInterceptResponse: ", e);
        }
        return response;
    }

    /**
     * Resolves a URL in two stages: the fixed script table first, then the derived URL prefix.
     */
    public FileInputStream getInterceptResponseStream(String url) {
        if (firstZipReady == false) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            String fullUrl = url;
            // A table hit returns at once, even with a null stream, so these URLs reach prefix
            // mapping only if opening the file throws.
            if (urlToFileName != null && urlToFileName.containsKey(url)) {
                try {
                    String jsPath = firstPacketDir + "/" + urlToFileName.get(url);
                    File file = new File(jsPath);
                    if (file.exists()) {
                        Logger.info("gamesdk_first_packet", file.getAbsolutePath() + " exit");
                        inputStream = new FileInputStream(file);
                    } else {
                        Logger.warn("gamesdk_first_packet", file.getAbsolutePath() + " not exit");
                    }
                    return inputStream;
                } catch (Exception e) {
                    Logger.warn("gamesdk_first_packet", "shouldInterceptRequest: " + e.getMessage());
                }
            }
            if (fullUrl.startsWith(urlPrefix) && firstPacketDir != null) {
                int indexOf = fullUrl.contains("?") ? fullUrl.lastIndexOf("?") : fullUrl.length();
                String newUrl = url.substring(0, indexOf);
                try {
                    // replace substitutes every occurrence of the prefix, not only the leading
                    // one.
                    String filePath = newUrl.replace(urlPrefix, firstPacketDir);
                    File file = new File(filePath);
                    // Files whose canonical path resolves outside the packet folder, for example
                    // through .. segments, get no stream.
                    if (!isInsideDirectory(file, firstPacketDir)) {
                        Logger.warn("gamesdk_first_packet", file.getAbsolutePath() + " outside packet directory");
                    } else if (file.exists()) {
                        Logger.info("gamesdk_first_packet", file.getAbsolutePath() + " exist");
                        inputStream = new FileInputStream(file);
                    } else {
                        missCount++;
                        // too many misses: stop serving from the local packet
                        if (missCount > 10) {
                            // The eleventh miss since the last loadUrl turns interception off for
                            // the rest of that page.
                            firstZipReady = false;
                        }
                        Logger.warn("gamesdk_first_packet", file.getAbsolutePath() + " not exist");
                    }
                } catch (Exception e) {
                    Logger.warn("gamesdk_first_packet", "shouldInterceptRequest: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.error("gamesdk_first_packet", "getInterceptResponse: ", e);
        }
        return inputStream;
    }

    public boolean haveUpdate() {
        return hasUpdate;
    }

    /**
     * Compares canonical paths; appending the separator keeps a sibling such as first2 from
     * passing as inside first.
     */
    private static boolean isInsideDirectory(File file, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Resets per-page state, then downloads the zip only when the URL parses and that version's
     * folder is absent; otherwise the page loads at once.
     */
    public void loadUrl(String url, IWebView webView) {
        Logger.info("gamesdk_first_packet", "url: " + url);
        currentUrl = url;
        this.webView = webView;
        missCount = 0;
        firstZipReady = parseFirstZipUrl(url);
        // haveUpdate reports true after any loadUrl call, whatever its outcome.
        hasUpdate = true;
        // Here the flag only means the URL parsed, not that files exist; hasLocalFirstZip decides
        // whether a download is needed.
        if (firstZipReady && !hasLocalFirstZip()) {
            downloadFirstZip(currentUrl);
        } else {
            this.webView.loadUrl(url);
        }
    }

    private boolean parseFirstZipUrl(String url) {
        if (url == null) return false;
        boolean result = false;
        String[] parts = url.split("/");
        if (parts.length > 5) {
            try {
                urlPrefix = parts[0] + "//" + parts[2] + "/" + parts[3];
                gameName = parts[4];
                version = parts[5];
                firstZipName = "resource_" + gameName + "_" + version + ".zip";
                firstZipUrl = url.substring(0, url.lastIndexOf("/") + 1) + firstZipName;
                Logger.info("gamesdk_first_packet", "mFirstZipFileUrl = " + firstZipUrl);
                Logger.info("gamesdk_first_packet", "mVersion:" + version);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Looks under first/<game> for an entry named after the version and deletes every other entry
     * there. Older versions are therefore removed even when the current one is missing.
     */
    private boolean hasLocalFirstZip() {
        boolean haveNewZip = false;
        List<File> fileList = FileUtil.listFiles(firstPacketDir + "/" + gameName);
        if (fileList != null) {
            for (File file : fileList) {
                if (file.getName().equals(version)) {
                    haveNewZip = true;
                    Logger.info("gamesdk_first_packet", " haveFirstZip: " + firstZipName + " exist");
                } else {
                    FileUtil.deleteFile(file);
                }
            }
        }
        if (!haveNewZip) {
            Logger.info("gamesdk_first_packet", " not haveFirstZip: " + firstZipName);
        }
        return haveNewZip;
    }

}
