/*
 * In-memory bitmap cache keyed by path. The budget and the entry sizes are both counted in
 * kilobytes, and the LruCache evicts the least recently used entries once the total passes the
 * budget.
 */
package com.evdador.utils.local;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of loaded bitmaps keyed by their path. It holds an eighth of the app's memory
 * class; the least recently used bitmaps are dropped first.
 */
public class LruCacheUtil {

    private final LruCache<String, Bitmap> memoryCache;

    public LruCacheUtil(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Sizes are counted in kilobytes: a memory class of 64 MB gives an 8192 KB cache.
        int cacheSize = memoryClass * 1024 / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Whole kilobytes, rounded down: a 100×100 ARGB_8888 bitmap has 40000 bytes and
                // counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * A null path or bitmap is ignored, and a path already cached keeps its bitmap.
     */
    public void addBitmapToMemoryCache(String path, Bitmap bitmap) {
        // A put would replace an existing entry, so the lookup first keeps the bitmap already
        // cached.
        if (path != null && bitmap != null && getBitmapFromMemCache(path) == null) {
            memoryCache.put(path, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String path) {
        // LruCache rejects null keys, hence the guard; a hit also marks the entry as most recently
        // used.
        return path != null ? memoryCache.get(path) : null;
    }
}
