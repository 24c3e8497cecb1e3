/*
 * Prunes the application's shared message map of entries whose timestamp is more than a day old.
 * setApplication has to be called before start2, which fetches the map from the application and
 * starts a background thread. While msgMap is non-null, further start2 calls do nothing. The
 * thread wakes once an hour, skips empty maps, and keeps looping until it sees setStopped(true).
 */
package com.melbevex.gx.ipioffice.util;

import com.melbevex.gx.ipioffice.base.MainApplication;

import java.util.Iterator;
import java.util.Map;

public class ExpiringMsgMapCache {
	
	private static ExpiringMsgMapCache INSTANCE = new ExpiringMsgMapCache();
	
	/**
	 * Volatile, so the cleanup thread sees a setStopped call made from another thread.
	 */
	private volatile boolean stopped;
	
    private long checkIntervalMillis;
    
    private MainApplication application;
    
    private Map<String, Long> msgMap;
    
    private ExpiringMsgMapCache (){
    	this.stopped = false;
        // 1 × 1000 × 60 × 60 = 3,600,000 ms, one hour between passes.
        this.checkIntervalMillis = 1 * 1000 * 60 * 60;
    }

    public static ExpiringMsgMapCache getInstance() {
    	return INSTANCE;
    }
    
    private boolean isEmpty(){
    	return msgMap == null || msgMap.size() == 0;
    }
    
    private void removeExpired(){
    	long timeNow = System.currentTimeMillis();
    	Iterator<Map.Entry<String, Long>> iterator = msgMap.entrySet().iterator();
    	// Any exception, such as the map changing under the iterator, ends this pass silently; the
    	// next hourly pass starts again from the beginning.
    	try {
			while (iterator.hasNext()) {
				Map.Entry<String, Long> entry = iterator.next();
				long time = entry.getValue().longValue();
				// Compared against 86,400,000 ms; because passes are hourly, an entry can survive
				// up to about 25 hours before it is removed.
				long interval = timeNow - time;
				// 超过1天，移除
				if (interval > 1 * 1000 * 60 * 60 * 24) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
		}
    }
    
    public void setApplication(MainApplication application){
    	this.application = application;
    }
    
    public void setStopped(boolean stopped){
    	this.stopped = stopped;
    }
    
    public void start2(){
    	if(msgMap == null){
    		msgMap = application.getMsgMap();
    		Thread t = new CleanupThread();
	        t.start();
    	}
    }
    
    private class CleanupThread extends Thread{
    	
        @Override
        public void run() {
            while(!stopped){
                try {
                    // An interrupt only cuts the sleep short; the loop goes on until stopped is
                    // true.
                    sleep(checkIntervalMillis);
                } catch (InterruptedException e) {
                }
                if(!isEmpty()){
                	removeExpired();
                }
            }
        }
        
    }

}
