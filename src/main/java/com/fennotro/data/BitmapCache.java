/*
 * Backs Volley's ImageLoader with an in-memory LRU store of bitmaps, keyed by the URL string that
 * ImageLoader passes in.
 */
package com.fennotro.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, keeping up to 10 bitmaps by URL key.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache() {
        // LruCache counts each entry as 1 unless sizeOf is overridden, so 10 is an entry count,
        // not bytes; putting an 11th entry evicts the least recently used one.
        super(10);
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
