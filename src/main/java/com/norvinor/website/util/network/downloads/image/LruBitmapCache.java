/*
 * Wraps an LruCache of bitmaps whose total size is capped at four bytes per screen pixel; past
 * that cap, the least recently used entries are evicted.
 */
package com.norvinor.website.util.network.downloads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norvinor.website.util.dialog.UiHelper;

import java.util.Map;

class LruBitmapCache<Key> {
    public LruBitmapCache(Context applicationContext) {
        int width = UiHelper.getScreenWidth(applicationContext);
        int height = UiHelper.getScreenHeight(applicationContext);
        // The budget is in bytes, matching sizeOf. For example, a 1080×1920 screen gives 1080 ×
        // 1920 × 4 = 8,294,400 bytes.
        int maxMemory = width * height * 4;
        cache = new LruCache<Key, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(Key key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    private final LruCache<Key, Bitmap> cache;

    public void put(Key key, Bitmap value) {
        cache.put(key, value);
    }

    public Bitmap get(Key key) {
        return cache.get(key);
    }

    public Bitmap remove(Key key) {
        return cache.remove(key);
    }

    /**
     * Checks a snapshot copy of the map rather than calling get, so the check does not move the
     * entry up in recency order.
     */
    public boolean contains(Key key) {
        Map<Key, Bitmap> VideoCache = cache.snapshot();
        return VideoCache.containsKey(key);
    }
}
