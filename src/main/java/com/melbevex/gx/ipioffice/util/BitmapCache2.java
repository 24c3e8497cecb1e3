/*
 * Decodes raw image resources into Bitmaps and keeps each one, keyed by resource ID, behind a soft
 * reference so the garbage collector may reclaim it when memory is short. getBitmap reuses a
 * cached bitmap while its reference is still live, and otherwise decodes the resource again and
 * caches it. Each put first purges the map entries whose references the collector has already
 * cleared and queued.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 以软引用缓存按资源ID解码的Bitmap
 */
public class BitmapCache2 { 
  
    private Hashtable<Integer, BitmapReference> cache = new Hashtable<Integer, BitmapReference>(); 
    /**
     * Cleared BitmapReferences are enqueued here, which is how cleanUp learns which resource IDs
     * to drop from the map.
     */
    private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>(); 
  
    private BitmapCache2() {}  
      
    private static BitmapCache2 instance;
    
    /**
     * Creates the single shared cache lazily on the first call.
     */
    public static BitmapCache2 getInstance() {
        if (instance == null) {
            instance = new BitmapCache2();
        }
        return instance;
    }
    
    private void put(Bitmap b, Integer resourceId) {  
    	cleanUp();
        BitmapReference ref = new BitmapReference(b, refQueue, resourceId); 
        cache.put(resourceId, ref);
    } 
  
    // 移除已被回收的Bitmap对应的缓存项
    private void cleanUp() {  
        BitmapReference ref = null;  
        while ((ref = (BitmapReference) refQueue.poll()) != null) { 
            cache.remove(ref.resourceId);
        } 
    } 
  
    /**
     * Carries its resource ID so that a reference taken from the queue can find its own map key.
     */
    private class BitmapReference extends SoftReference<Bitmap> { 
        private Integer resourceId = 0;
        public BitmapReference(Bitmap r, ReferenceQueue<Bitmap> q, int resourceId) { 
            super(r, q); 
            this.resourceId = resourceId;
        } 
    } 
  
    public Bitmap getBitmap(Context context, int resourceId) {  

        Bitmap bt = null;
        if (cache.containsKey(resourceId)) { 
        	// The entry may exist while its bitmap has already been collected; get() then yields
        	// null and the resource is decoded again below.
        	bt = cache.get(resourceId).get(); 
        }  
        if (bt == null) {  
        	InputStream is = context.getResources().openRawResource(resourceId);
        	try {
        		bt = (BitmapFactory.decodeStream(is)); 
        	} finally {
        		try {
        			is.close();
        		} catch (IOException e) {
        		}
        	}
            put(bt, resourceId); 
        } 
        return bt; 
    } 
  
}
