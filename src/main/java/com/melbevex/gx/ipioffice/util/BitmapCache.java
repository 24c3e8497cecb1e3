/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL string. The budget is an eighth
 * of the VM's maximum heap in kilobytes, and sizeOf reports each bitmap's pixel bytes in KB, so
 * the least recently used entries are evicted once the total passes that budget.
 */
package com.melbevex.gx.ipioffice.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    private static BitmapCache INSTANCE = new BitmapCache();

    private LruCache<String, Bitmap> bitmapCache;
    private ExecutorService executor;

	private BitmapCache() {
        executor = Executors.newFixedThreadPool(1);
        // For example, a 256 MB heap gives 262144 KB, so the cache holds about 32768 KB of
        // bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
        	// Rows times height gives the pixel bytes; the integer division rounds down, so a
        	// bitmap under 1 KB counts as 0 toward the budget.
        	protected int bitmapSize(String key,
					Bitmap bitmap) {
				// 以KB计算图片占用大小
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
			@Override
			protected int sizeOf(String arg0,
					Bitmap arg1) {
				// 在每次存入缓存的时候调用
				return bitmapSize(arg0, arg1);
			}
        };
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String url) {
        return bitmapCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        // Null bitmaps are skipped, since LruCache does not accept null values.
        if (bitmap != null) {
            bitmapCache.put(url, bitmap);
        }
    }
    
    public void remove(String url) {
    	bitmapCache.remove(url);
    }
}
