/*
 * Resends pending read-status requests over the WebSocket until each has been sent three times or
 * removed. add stores a request by message id and, if the map was empty, starts a RetryThread.
 * That thread calls resendPending every three seconds and exits once the map is empty. Every map
 * access is synchronized on the singleton, and remove drops a request early.
 */
package com.melbevex.gx.ipioffice.util;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.model.MsgReadStatusReq;
import com.melbevex.gx.ipioffice.net.WebSocketManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**消息已读状态重发队列*/
public class MsgReadStatusQueue {
	
	private static MsgReadStatusQueue INSTANCE = new MsgReadStatusQueue();
	
	private WebSocketManager sender;
	
	private Map<Integer, MsgReadStatusReq> pending;

	private long retryIntervalMs;
	
	private MsgReadStatusQueue(){
		this.pending = new HashMap<Integer, MsgReadStatusReq>();
		// 3 × 1000 = 3000 ms between resend passes.
		this.retryIntervalMs = 3 * 1000;
		sender = WebSocketManager.getInstance(); 
	}
	
    public static MsgReadStatusQueue getInstance() {
        return INSTANCE;
    }
    
	private synchronized boolean isEmpty(){
		return pending == null || pending.size() == 0;
	}
	
	private synchronized void resendPending(){
		Iterator<Map.Entry<Integer, MsgReadStatusReq>> iterator = pending.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Integer, MsgReadStatusReq> entry = iterator.next();
			int key = entry.getKey();
			MsgReadStatusReq msgReadStatusReq = entry.getValue();
			// A request added with count 0 goes to 1, then 2, then 3 and is removed, so it is sent
			// three times over about nine seconds; an entry whose count is already 3 or more is
			// neither sent nor removed.
			int count = msgReadStatusReq.getCount();
			if (count < 3) {// 尝试3次
				++count;
				Gson gson = new Gson();
				sender.sendText(gson.toJson(msgReadStatusReq.getReq()));
				if (count == 3) {
					iterator.remove();
				} else {
					msgReadStatusReq.setCount(count);
					// Putting to an existing key does not change the map's structure, so the
					// iterator stays valid.
					pending.put(key, msgReadStatusReq);
				}
			}
		}
	}
	
	public synchronized void remove(int msgId){
		if (!isEmpty()){
			pending.remove(msgId);
		}
	}
	
	public synchronized void add(int msgId,MsgReadStatusReq msgReadStatusReq){
		// A thread is started only when the map is empty at the moment of adding; in that case the
		// entry is put right after the start.
		if(isEmpty()){// 首次加入，开启重试
			new RetryThread().start();
		}
		pending.put(msgId, msgReadStatusReq);
	}
	
    private class RetryThread extends Thread {
        @Override
		public void run() {
            // isEmpty takes the lock, but the sleep does not hold it, so add and remove are not
            // blocked while the thread waits.
            while(!isEmpty()){
                try {
                    sleep(retryIntervalMs);
                } catch (InterruptedException e) {
                }
                resendPending();
            }
        }
    }

}
