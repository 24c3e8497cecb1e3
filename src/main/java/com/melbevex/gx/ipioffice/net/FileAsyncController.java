/*
 * Queues decoded file-transfer messages and delivers them on the dispatcher's own thread to the
 * handler registered for each message's cmd. dispatch filters on the caller's thread and enqueues
 * only messages whose cmd has a handler, while run drains the queue and calls that handler's
 * onResult.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

/**
 * 文件传输异步回调
 * 
 */
public class FileAsyncController extends MessageDispatcher {

	private final String logTag = FileAsyncController.class.getName();

	/**
	 * 默认构造函数
	 */
	public FileAsyncController() {
		super("FileAsyncController");
	}

	/**
	 * 构造函数
	 * @param name 异步回调名称
	 */
	public FileAsyncController(String name) {
		super(name);
	}

	/**
	 * 业务消息分派
	 */
	@Override
	public void dispatch(Object obj) {
		if (isDestroyed()) {
			Log.e(logTag, name + "已经destroy，对象不可用");
			return;
		} else if (obj != null) {
			// A non-null object that is not a FileUploadBase fails this cast with a
			// ClassCastException.
			int cmd = ((FileUploadBase) obj).getCmd();
			if (getHandler(Integer.valueOf(cmd)) != null) {
				queue.offer(obj);
			} else {
				Log.e(logTag, name + "没有消息cmd=[" + cmd + "]的处理器");
			}
		}
	}

	@Override
	public void run() {
		// The thread check lets a replaced dispatcher thread leave the loop even when stopped is
		// not set.
		while (!stopped && thread == Thread.currentThread()) {
			// get message from queue, waiting up to 1s each time
			FileUploadBase msg = (FileUploadBase) queue.poll(1000);
			if (msg != null) {
				int cmd = msg.getCmd();
				// Looked up again at delivery, so a handler gone by then is logged rather than
				// called.
				ResponseCallback handler = getHandler(Integer.valueOf(cmd));
				if (handler != null) {
					try {
						handler.onResult(msg);

					} catch (Exception e) {
						// Handler failures are logged and the loop goes on with the next message.
						Log.e(logTag, "控制器[" + getControllerName() + "]的调用请求cmd=["
								+ msg.getCmd() + "]的处理器[" + handler.toString()
								+ "]时发生异常：" + e.getMessage(), e);
					}
				} else {
					Log.e(logTag, "控制器[" + getControllerName() + "]的请求cmd=[" + cmd
							+ "]没有相应的处理器");
				}
			}
		}
	}
}
