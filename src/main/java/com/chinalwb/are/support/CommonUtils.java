/*
 * Static helpers shared by the editor: dp and sp to pixel conversion, screen size, bitmap
 * downscaling, classifying a path as local or remote, building Glide URLs, and a URL syntax check.
 * The unit conversions read the system display metrics, so they need no context. buildGlideUrl
 * turns relative paths into absolute ones using a host stored per context and adds a fixed Referer
 * header to every request.
 */
package com.chinalwb.are.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.core.manager.LocalTagStore;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * The context is ignored; the system density is used.
     */
    public static int dpToPx(Context context, int dp) {
        return dpToPx((float) dp);
    }

    public static void logDebug(String msg) {
        LogUtil.log("CAKE", msg);
    }

    /**
     * Adds 0.5 before truncating to round. For example, 14sp at scale 2.75 is 38.5, which becomes
     * 39.
     */
    public static int spToPx(int sp) {
        float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
    /**
     * 10dp at density 1.55 is 15.5, and adding 0.5 makes it 16.
     */
    public static int dpToPx(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns width then height, in pixels, of the default display.
     */
    public static int[] getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);

        return new int[] {point.x, point.y};
    }

    /**
     * Only shrinks, keeping aspect ratio. For example, 1000x600 at newWidth 500 gives 500x300;
     * multiplying before dividing limits integer rounding loss.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();

        if (width <= newWidth) {
            return origin;
        }
        int newHeight = height * newWidth / width;
        Bitmap newBM = Bitmap.createScaledBitmap(origin, newWidth,newHeight, true);
        return newBM;
    }

    /**
     * Checks run in order: /storage is local, /upload or any http prefix (so https too) is remote,
     * and anything else, including the empty string, counts as local.
     */
    public static boolean isLocalPath(String data){
        //来自系统文件
        if (data.startsWith("/storage")) {
            return true;
        }else if(data.startsWith("/upload")||data.startsWith("http")) {
            return false;
        }else{
            return true;
        }
    }

    public static GlideUrl buildGlideUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty url yields a GlideUrl of a single space rather than an empty string.
            return new GlideUrl(" ");
        }
        String data;
        // Any http: or https: substring marks the url as absolute; otherwise it is treated as
        // relative and prefixed with the stored image host.
        if (url.contains("http:") || url.contains("https:")) {
            data = url;
        } else {
            data = LocalTagStore.Storage.getImageHost(context) + url;
        }
        GlideUrl glideUrl = new GlideUrl(data, new LazyHeaders.Builder()
                .addHeader("Referer", "http://www.gamesite.example/")
                .build());
        return glideUrl;
    }

    public static boolean isUrl(@Nullable CharSequence url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String regex = "[a-zA-z]+://[^\\s]*";
        return Pattern.matches(regex, url);
    }
}
