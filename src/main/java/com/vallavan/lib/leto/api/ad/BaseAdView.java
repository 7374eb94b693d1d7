/*
 * Base class for ad views. It holds the shown ad and its platform config, the video's on-screen
 * size, the receivers of a pending app download or install, and one flag per report step.
 * Subclasses supply the open, register and send-report steps. This class gives them the
 * install-permission check, macro filling for report addresses and receiver cleanup in destroy.
 */
package com.vallavan.lib.leto.api.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import com.vallavan.lib.leto.api.ad.bean.AdConfig;
import com.vallavan.lib.leto.api.ad.bean.MgcAdBean;

/**
 * Base of the platform's ad views: the ad being shown, which of its reports went out, and the
 * app download and install it may start.
 */
public abstract class BaseAdView {

    protected Context mContext;
    protected MgcAdBean adBean;
    protected AdConfig adConfig;
    protected DownloadListener downloadListener;
    /**
     * Nothing in this class assigns these receivers; destroy unregisters whichever is non-null and
     * then clears it, so a second destroy skips it.
     */
    protected BroadcastReceiver downloadReceiver;
    protected BroadcastReceiver installReceiver;
    /**
     * Both are 0 until set, so processUrl fills __WIDTH__ and __HEIGHT__ with "0" for an ad whose
     * size was never recorded.
     */
    protected int videoWidth;
    protected int videoHeight;

    /**
     * All flags start false; nothing in this class sets or reads them.
     */
    protected boolean exposeReported;
    protected boolean clickReported;
    protected boolean downloadStartReported;
    protected boolean downloadCompleteReported;
    protected boolean installStartReported;
    protected boolean installCompleteReported;
    protected boolean appOpenReported;
    protected boolean deeplinkOpenReported;
    protected boolean landingPageShowReported;
    protected boolean landingPageClickReported;
    protected boolean landingPageCloseReported;

    /**
     * Told when the ad's app download cannot go on.
     */
    public interface DownloadListener {
        void onError(int code);
    }

    public BaseAdView(Context context) {
        this.mContext = context;
    }

    public void setAdBean(MgcAdBean adBean, AdConfig adConfig) {
        this.adBean = adBean;
        this.adConfig = adConfig;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public abstract void openApp(Context context);

    public abstract void openDeeplink(Context context);

    public abstract void registerInstallReceiver(String packageName);

    public abstract void registerDownloadReceiver(long downloadId, String filename, String packageName, int downloadType);

    public abstract void sendDownloadStartDot();

    public abstract void sendDownloadCompleteDot(String filePath);

    public abstract void sendInstallStartDot();

    public abstract void sendInstallCompleteDot();

    public abstract void sendApplicationOpenDot();

    public abstract void sendDeeplinkOpenDot();

    public abstract void sendLandingPageShowDot();

    public abstract void sendLandingPageClickDot();

    public abstract void sendLandingPageCloseDot();

    /**
     * Whether this app may install packages (Android 8.0 and later ask the user once).
     */
    protected boolean canInstallPackage(Context context) {
        // Before API 26 installing needs no per-app grant, so the method returns true; from API 26
        // on, the package manager answers whether the user has allowed this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Fills the macros every report address may carry: the ad's size on screen and the time.
     */
    protected String processUrl(String url) {
        // A null address becomes an empty string, so callers never get null.
        if (url == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // __TS__ gets whole seconds and __TS_MS__ milliseconds of the same instant. __TS__ does
        // not occur inside __TS_MS__, so the order of the replacements does not matter. Example:
        // with now = 5250 ms and videoWidth 640, "w=__WIDTH__&t=__TS__&m=__TS_MS__" becomes
        // "w=640&t=5&m=5250".
        return url.replace("__WIDTH__", String.valueOf(videoWidth))
                .replace("__HEIGHT__", String.valueOf(videoHeight))
                .replace("__TS__", String.valueOf(now / 1000))
                .replace("__TS_MS__", String.valueOf(now));
    }

    /**
     * Lets go of the receivers of a download or install still waited for.
     */
    public void destroy() {
        // Without a context there is nothing to unregister against, so the receivers are left
        // untouched.
        if (mContext == null) {
            return;
        }
        if (downloadReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch lets destroy run in any state.
                mContext.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                // Already unregistered when the download finished.
            }
            downloadReceiver = null;
        }
        if (installReceiver != null) {
            try {
                mContext.unregisterReceiver(installReceiver);
            } catch (Exception e) {
                // Already unregistered when the install finished.
            }
            installReceiver = null;
        }
    }
}
