/*
 * Base for receivers that read framed messages from a stream on a background thread and hand them
 * to subclass callbacks. startReader starts one ReaderThread, which decodes frames with the codec
 * and passes each to onMessage until it is stopped or an IOException goes to onError and ends the
 * loop. Start and stop are synchronized on the reader, and a second start without a stop in
 * between throws.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 所有的消息接收类，必须继承AbstractReader，接收服务器消息
 */
public abstract class AbstractReader {

	private final String logTag = AbstractReader.class.getName();
	private ReaderThread readerThread;
	/**
	 * Set to a FileMessageCodec in the constructor; its decode returns the raw frame bytes.
	 */
	private MessageCodec codec;

	protected AbstractReader() {
		codec = new FileMessageCodec();
	}

	/**
	 * 关闭异步IO读线程
	 */
	protected synchronized void stopReader() {
		if (readerThread != null) {
			try {
				// stopThread only sets the flag checked at the top of the loop, so a thread
				// blocked inside a stream read may keep waiting until that read returns or fails.
				readerThread.stopThread();
				readerThread.interrupt();
				readerThread = null;
				Log.i(logTag, "关闭读线程成功");
			} catch (Exception e) {
				Log.e(logTag, "关闭读线程失败");
			}
		}
	}

	/**
	 * 启动异步IO读线程
	 */
	protected synchronized void startReader(InputStream in, String name) {
		if (readerThread != null)
			throw new RuntimeException(toString() + "线程已经创建，不能再调用start");
		readerThread = new ReaderThread(name + "Receiver", this, in);
		readerThread.start();
		Log.i(logTag, "启动读线程成功");
	}

	private static class ReaderThread extends Thread {
		/**
		 * Set to true by stopThread, and the loop runs while it is false; volatile makes that
		 * write visible to the reading thread.
		 */
		private volatile boolean running = false;
		private AbstractReader owner;
		private InputStream stream;

		public ReaderThread(String name, AbstractReader owner, InputStream in) {
			super(name);
			this.owner = owner;
			this.stream = in;
		}

		public void stopThread() {
			running = true;
		}

		@Override
		public void run() {
			while (!running) {
				try {
					// read message from socket
					Object msgBytes = owner.getCodec().decode(stream);
					// A decoded object that is not a byte[] fails this cast, and the uncaught
					// exception ends the thread.
					owner.onMessage((byte[]) msgBytes);
				} catch (IOException e) {
					owner.onError(e);
					break;
				}
			}
		}
	}

	/**
	 * 收到消息后回调函数
	 */
	protected abstract void onMessage(Object msg);

	/**
	 * 读取发生异常后回调函数
	 */
	protected abstract void onError(Exception e);

	/**
	 * 得到协议名
	 */
	protected String getProtocolName() {
		return codec.getName2();
	}

	protected MessageCodec getCodec() {
		return codec;
	}

}
