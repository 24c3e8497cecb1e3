/*
 * Holds one process-wide LRU cache of Bitmaps keyed by string, created along with the class, whose
 * capacity is an eighth of the VM's maximum heap in kilobytes, e.g. 32768 KB for a 256 MB heap.
 */
package com.melbevex.gx.ipioffice.util;

import android.graphics.Bitmap;

/**
 * 单例的内存Bitmap缓存
 */
public class BitmapCache3 {
    private int maxCacheSize;

    private android.support.v4.util.LruCache<String, Bitmap> cache;

    private static BitmapCache3 instance = new BitmapCache3();

    private BitmapCache3() {
        if (cache == null) {
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            maxCacheSize = maxMemory / 8;
        }
        cache = new android.support.v4.util.LruCache<String, Bitmap>(maxCacheSize) {
            protected int sizeOfBitmap(String key, Bitmap bitmap){
                // Entries are weighed in kilobytes to match that capacity: a 100x100 ARGB_8888
                // bitmap has 400 row bytes, so 400 * 100 / 1024 = 39.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
            @Override
            protected int sizeOf(String s, Bitmap b) {
                return sizeOfBitmap(s, b);
            }
        };
    }

    public static BitmapCache3 getInstance() {
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache != null ? cache.get(key) : null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // An entry already cached under the key is kept, so a second bitmap for that key is
        // dropped.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap);
        }
    }
}
