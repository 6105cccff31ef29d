/*
 * Caches bitmaps in memory by URL for Volley's ImageLoader, evicting the least recently used ones
 * when their summed size in kilobytes passes the limit.
 */
package com.talteren.couplegamequestion.helper;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends
        android.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public static int defaultCacheSize() {
        // The limit is one eighth of the heap ceiling in KB, so a 256 MB ceiling gives 32768.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // This uses the same KB unit as the limit, and bitmaps under 1 KB count as zero.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
