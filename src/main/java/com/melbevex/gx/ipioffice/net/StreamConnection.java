/*
 * Base for a connection that encodes outgoing objects and decodes incoming ones with a
 * TxlMessageCodec, running each direction on its own thread. Subclasses call startThreads once
 * with the stream pair. After that, send only queues an object for SenderThread, and
 * ReceiverThread loops, decoding messages and passing each one to onReceive. Either thread reports
 * a stream failure through onError and exits. stopThreads asks both threads to stop, interrupts
 * them and drops them, so startThreads may be called again.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * 该类定义了对网络连接处理的基本操作 每一个StreamConnection会有两个线程管理 线程1：处理推送过来的消息 线程2：处理发送出去的请求
 * 
 */
public abstract class StreamConnection {

	private String name = StreamConnection.class.getName();

	private ReceiverThread receiver;
	private SenderThread sender;
	protected boolean connected = false;

	private MessageCodec codec = new TxlMessageCodec();

	protected StreamConnection() {

	}
	

	/**
	 * Send fails with IOException until startThreads has run and again after stopThreads.
	 * Otherwise it returns at once and the write happens later on the sender thread.
	 */
	protected void send(Object obj) throws IOException {
		if (sender == null) {
			throw new IOException(toString() + "内部状态不正确，没有可用的sender");
		} else {
			this.sender.enqueue(obj);
		}
	}

	protected String getProtocolName() {
		return codec.getName2();
	}

	protected abstract void onError(Exception ex);

	protected abstract void onReceive(Object o);

	protected MessageCodec getCodec() {
		return codec;
	}

	protected void startThreads(InputStream inputStream,
			OutputStream outputStream, String name) {
		// The thread pair is created once; only stopThreads, which nulls both fields, allows
		// another start.
		if (sender != null || receiver != null) {
			throw new RuntimeException(toString() + "线程已经创建，不能再调用start");
		}
		this.sender = new SenderThread(name + "Sender", this, outputStream);
		this.receiver = new ReceiverThread(name + "Receiver", this, inputStream);
		this.sender.start();
		Log.i(this.name, "启动写线程成功");
		this.receiver.start();
		Log.i(this.name, "启动读线程成功");
	}

	protected synchronized void stopThreads() {
		if (sender != null) {
			try {
				// requestStop runs before interrupt, so the interrupted thread sees the stop flag
				// and does not report the interrupt as a connection error.
				sender.requestStop();
				sender.interrupt();
				sender = null;
				Log.i(this.name, "关闭写线程成功");
			} catch (Exception e) {
				Log.e(this.name, "关闭写线程失败");
			}
		}
		if (receiver != null) {
			try {
				receiver.requestStop();
				receiver.interrupt();
				receiver = null;
				Log.i(this.name, "关闭读线程成功");
			} catch (Exception e) {
				Log.e(this.name, "关闭读线程失败");
			}
		}
		this.connected = false;
	}

	private static class SenderThread extends Thread {
		/**
		 * The flag becomes true once a stop is requested; the loop keeps running while it is
		 * false.
		 */
		private volatile boolean running = false;
		private LinkedList<Object> queue = new LinkedList<Object>();

		private StreamConnection connection;
		private OutputStream outputStream;

		public SenderThread(String name, StreamConnection connection,
				OutputStream outputStream) {
			super(name);
			this.connection = connection;
			this.outputStream = outputStream;
		}

		public void requestStop() {
			this.running = true;
		}

		/**
		 * The queue and the wakeup use separate locks. Because the sender waits with a 1000 ms
		 * timeout, a notify that lands between its empty check and its wait delays the message by
		 * at most one second.
		 */
		public void enqueue(Object obj) {
			synchronized (queue) {
				queue.add(obj);
			}

			synchronized (this) {
				this.notify();
			}
		}

		@Override
		public void run() {
			while (!running) {
				Object obj = null;
				boolean isEmpty = false;
				synchronized (queue) {
					isEmpty = queue.isEmpty();
					if (!isEmpty) {
						obj = queue.removeFirst();
						// isEmpty is recomputed after the removal, so the thread keeps draining
						// without waiting while items remain.
						isEmpty = queue.isEmpty();
					}
				}
				if (obj != null) {
					try {
						connection.getCodec().encode(obj, outputStream);
						outputStream.flush();
					} catch (IOException ex) {
						// A write failure is reported and ends the thread; objects still queued
						// are never written.
						connection.onError(ex);
						break;
					}
				}
				if (isEmpty) {
					try {

						synchronized (this) {
							if (!running) {
								wait(1000);
							}
						}

					} catch (InterruptedException e) {
						// stopThreads interrupts a thread it stops: that is no error of the
						// connection, which may already be a new one
						if (!running) {
							connection.onError(e);
						}
					}
				}
			}
		}
	}

	private static class ReceiverThread extends Thread {
		private volatile boolean running = false;

		private StreamConnection connection;
		private InputStream inputStream;

		public ReceiverThread(String name, StreamConnection connection,
				InputStream inputStream) {
			super(name);
			this.connection = connection;
			this.inputStream = inputStream;
		}

		public void requestStop() {
			this.running = true;
		}

		@Override
		public void run() {
			while (!running) {
				try {
					Object obj = connection.getCodec().decode(inputStream);

					connection.onReceive(obj);
				} catch (IOException ex) {
					// A decode failure after a stop request is treated as shutdown and not
					// reported.
					if (!running) {
						connection.onError(ex);
					}
					break;
				}
			}
		}
	}
}
