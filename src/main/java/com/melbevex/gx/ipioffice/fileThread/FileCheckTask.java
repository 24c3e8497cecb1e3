/*
 * Uploads a local file to the cloud drive in blocks, starting from a given byte offset, and
 * reports progress, a failure or a response timeout to a Handler. For each block, run() sends the
 * request, advances the shared MyFileInfo position, then waits on this object's monitor until it
 * is notified or 30 seconds pass. The stopped and cancelled flags are written from other threads
 * and checked both before each read and under the lock before each send.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melbevex.gx.ipioffice.model.FileUploadReq;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.Logger;

import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Map;

/**
 * 云盘文件上传线程：从断点起逐段发送文件(命令22)，每段等待服务端响应(命令23)的处理器唤醒后再发下一段。
 * 发给handler的消息：1 上传进度(fileId, progress)，2 上传异常，3 等待响应超时
 */
public class FileCheckTask implements Runnable {

	/**
	 * Bytes per block; the last block may be shorter, and only the bytes actually read are copied
	 * into the request.
	 */
	private static final int BLOCK_SIZE = 4096;
	/**
	 * Milliseconds to wait for the server's answer to one block before reporting message 3.
	 */
	private static final long TIME_OUT = 30 * 1000;
	private final String tag = FileCheckTask.class.getName();
	private MyFileInfo fileInfo;
	private long position;
	private Handler handler;
	private FileTransactionSender sender;
	private Map<Long, FileCheckTask> taskMap;
	private long contactId;
	private volatile boolean stopped;
	private volatile boolean cancelled;
	private volatile boolean finished;

	public FileCheckTask(MyFileInfo fileInfo, long position, Context context, Handler handler,
			FileTransactionSender sender, Map<Long, FileCheckTask> taskMap, long contactId) {
		this.fileInfo = fileInfo;
		this.position = position;
		this.handler = handler;
		this.sender = sender;
		this.taskMap = taskMap;
		this.contactId = contactId;
	}

	@Override
	public void run() {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(fileInfo.getClientFileUrl(), "r");
			// The file info is reset to the starting offset, so its position counts bytes sent
			// from the start of the file, not bytes sent by this run.
			file.seek(position);
			fileInfo.setPosition(position);
			byte[] buff = new byte[BLOCK_SIZE];
			int read;
			// read returns -1 at end of file, which ends the loop without any final message from
			// this thread.
			while (!stopped && !cancelled && (read = file.read(buff)) > 0) {
				FileUploadReq req = new FileUploadReq();
				req.setFileId(fileInfo.getId());
				req.setContactId(contactId);
				req.setFileData(Arrays.copyOf(buff, read));
				synchronized (this) {
					// a stop that came after the loop's check finds no one waiting: it is seen here
					if (stopped || cancelled) {
						break;
					}
					sender.sendFileUpload(req);
					// 响应处理器在唤醒本线程后用position判断是否已全部上传
					fileInfo.setPosition(fileInfo.getPosition() + read);
					long start = System.currentTimeMillis();
					// Elapsed time, not the return of wait, tells a timeout from a wake-up; a stop
					// or cancel during the wait suppresses the timeout message.
					wait(TIME_OUT);
					if (!stopped && !cancelled && System.currentTimeMillis() - start >= TIME_OUT) {
						sendMessage(3, 0);
						return;
					}
				}
				// Example: after 8192 of 20000 bytes, 819200 / 20000 gives 40 by integer division;
				// once the position reaches the length, no progress message is sent here.
				if (fileInfo.getPosition() < fileInfo.getFileLength()) {
					sendMessage(1, (int) (fileInfo.getPosition() * 100 / fileInfo.getFileLength()));
				}
			}
		} catch (Exception e) {
			Logger.error(tag, "上传文件异常:" + e);
			// A failure after a stop or cancel is only logged; otherwise the task removes itself
			// from the shared map before reporting message 2.
			if (!stopped && !cancelled) {
				taskMap.remove(fileInfo.getId());
				sendMessage(2, 0);
			}
		} finally {
			// Set on every exit, including the timeout return, so callers polling isFinished see
			// that the thread has ended.
			finished = true;
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void sendMessage(int what, int progress) {
		Message message = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putLong("fileId", fileInfo.getId());
		bundle.putInt("progress", progress);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isFinished() {
		return finished;
	}
}
