package com.melbevex.gx.ipioffice.net;

import java.util.LinkedList;

public class MessageQueue {
	private Object queueLock = new Object();
	private LinkedList<Object> queue = new LinkedList<Object>();
	
	public Object poll(int timeout) {
		// checked and waited for under one lock: an offer between the two is not missed
		synchronized (queueLock) {
			if(queue.isEmpty()) {
				try {
					queueLock.wait(timeout);
				} catch (InterruptedException e) {
				}
			}
			if(queue.isEmpty()) {
				return null;
			}else{
				return queue.removeFirst();
			}
		}
	}
	
	public void offer(Object object) {
		synchronized (queueLock) {
			queue.add(object);
			queueLock.notify();
		}
	}
}
