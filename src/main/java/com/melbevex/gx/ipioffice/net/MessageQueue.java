package com.melbevex.gx.ipioffice.net;

import java.util.LinkedList;

public class MessageQueue {
	private Object waitLock = new Object();
	private Object queueLock = new Object();
	private LinkedList<Object> queue = new LinkedList<Object>();
	
	public Object poll(int timeout) {
		synchronized (queueLock) {
			if(!queue.isEmpty()) {
				return queue.removeFirst();
			}
		}
		
		synchronized (waitLock) {
			try {
				waitLock.wait(timeout);
			} catch (InterruptedException e) {
			}
		}
		
		synchronized (queueLock) {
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
			synchronized (waitLock) {
				waitLock.notify();
			}
		}
	}
}
