/*
 * Separates receiving messages from handling them. dispatch queues incoming protocol messages, and
 * a single worker thread takes them off the queue and calls the callback registered for each
 * message's command id. The lookup falls back from the per-command map to the general callback,
 * then to the unhandled one.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import com.melbevex.txl.protocol.message.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息分发器：工作线程从队列取出消息，交给按命令字注册的回调
 */
public class MessageDispatcher implements Runnable {

	private final String logTag = MessageDispatcher.class.getName();
	protected String name;
	protected Map<Integer, ResponseCallback> handlers = new ConcurrentHashMap<Integer, ResponseCallback>();
	protected volatile boolean stopped;
	protected MessageQueue queue = new MessageQueue();
	// 没有按命令字注册时使用的回调
	private ResponseCallback callback;
	// 没有任何回调时使用
	private ResponseCallback unhandledHandler;
	protected volatile Thread thread;

	public MessageDispatcher() {
		this("MessageDispatcher");
	}

	public MessageDispatcher(String name) {
		this.name = name;
	}

	public void setUnhandledHandler(ResponseCallback unhandledHandler) {
		this.unhandledHandler = unhandledHandler;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void addListener(Integer cmd, ResponseCallback handler) {
		// A later registration for the same command replaces the earlier one.
		handlers.put(cmd, handler);
	}

	public void registerHandler(Integer cmd, ResponseCallback handler) {
		addListener(cmd, handler);
	}

	public void removeListener(Integer cmd) {
		handlers.remove(cmd);
	}

	public ResponseCallback getHandler(Integer cmd) {
		ResponseCallback handler = handlers.get(cmd);
		return handler != null ? handler : callback;
	}

	public synchronized void start() {
		// A new worker starts when none exists, the old one has ended, or destroy was called. The
		// stopped flag is reset before the new thread starts.
		if (thread == null || !thread.isAlive() || stopped) {
			stopped = false;
			thread = new Thread(this, name);
			thread.start();
		}
	}

	public void destroy() {
		stopped = true;
	}

	public boolean isDestroyed() {
		return stopped;
	}

	public String getControllerName() {
		return name;
	}

	public void dispatch(Object obj) {
		if (obj != null && !stopped) {
			queue.offer(obj);
		}
	}

	@Override
	public void run() {
		// The thread check makes any worker replaced by start leave its loop, so only one loop
		// takes from the queue.
		while (!stopped && thread == Thread.currentThread()) {
			// The one-second poll timeout lets an idle loop see the stopped flag at least once a
			// second.
			Object obj = queue.poll(1000);
			if (obj == null) {
				continue;
			}
			// This cast sits outside the try, so every queued object must be a Message.
			ResponseCallback handler = getHandler(Integer.valueOf(((Message) obj).getCommand_Id()));
			if (handler == null) {
				handler = unhandledHandler;
			}
			if (handler != null) {
				try {
					handler.onResult(obj);
				} catch (Exception e) {
					Log.e(logTag, name + "处理消息时发生异常", e);
				}
			}
		}
	}
}
