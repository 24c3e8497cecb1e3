/*
 * Writes downloaded cloud-drive data to a local file, one chunk at a time, and tracks progress in
 * the file info and the database. Other threads hand chunks in through appendData and wake the
 * writer through this object's monitor. run() drains the queue until the position reaches the file
 * length, a cancel is seen, or 30 seconds pass with no data.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.Map;

/**
 * 云盘文件下载写入线程：把服务端推送的数据段(命令27)依次写入本地文件，每收到一段由响应处理器唤醒。
 * 发给handler的消息：1 下载进度(position)，2 下载失败，3 下载完成
 */
public class FileDownloadTask2 implements Runnable {

	private static final long TIME_OUT = 30 * 1000;
	private final String tag = FileDownloadTask2.class.getName();
	/**
	 * Chunks waiting to be written, drained in arrival order by run(); every access holds this
	 * object's lock.
	 */
	private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
	private MyFileInfo fileInfo;
	private Context context;
	private Handler handler;
	private FileDao fileDao;
	// 继续上次暂停的下载：写入已有的本地文件
	private boolean resume;
	private volatile boolean cancelled;
	private volatile boolean finished;

	public FileDownloadTask2(MyFileInfo fileInfo, Context context, Handler handler,
			Map<Long, FileDownloadTask2> taskMap, FileDao fileDao, boolean resume, FileTransactionSender sender) {
		this.fileInfo = fileInfo;
		this.context = context;
		this.handler = handler;
		this.fileDao = fileDao;
		this.resume = resume;
	}

	/**
	 * Only queues the chunk; waking the writer is done separately, and a chunk queued before the
	 * writer waits is still taken by its next poll.
	 */
	public synchronized void appendData(byte[] data) {
		chunks.add(data);
	}

	@Override
	public void run() {
		RandomAccessFile file = null;
		long fileId = fileInfo.getId();
		try {
			String path = fileInfo.getClientFileUrl();
			// A fresh download, or a resume with no saved path, writes to the download directory
			// plus the file name and records that path in the database.
			if (!resume || !OfficeTextUtil.isNotBlank(path)) {
				path = FileUtils.getDownloadDir(context) + File.separator + fileInfo.getFileName();
				fileInfo.setClientFileUrl(path);
				fileDao.updateDownloadPath(path, fileInfo.getFileName(), fileId);
			}
			file = new RandomAccessFile(path, "rw");
			// Cuts the file at the saved position, so any bytes past it from an earlier run are
			// dropped; with position 0 the file starts empty.
			file.setLength(fileInfo.getPosition());
			while (!cancelled && fileInfo.getPosition() < fileInfo.getFileLength()) {
				byte[] chunk;
				synchronized (this) {
					chunk = chunks.poll();
					if (chunk == null) {
						long start = System.currentTimeMillis();
						wait(TIME_OUT);
						// Only an empty queue after a full 30 seconds fails the download; a
						// wake-up with data, or a cancel, loops back to recheck.
						if (chunks.isEmpty() && !cancelled && System.currentTimeMillis() - start >= TIME_OUT) {
							throw new IOException("等待文件数据超时");
						}
						continue;
					}
				}
				// Writes at the tracked offset and stores the new position after each chunk, so a
				// later resume starts where this one stopped.
				file.seek(fileInfo.getPosition());
				file.write(chunk);
				fileInfo.setPosition(fileInfo.getPosition() + chunk.length);
				fileDao.updateDownloadPosition(fileInfo.getPosition(), fileId);
				sendMessage(1);
			}
			// A cancel leaves the status untouched and sends nothing; a zero-length file skips the
			// loop and is marked complete at once.
			if (!cancelled) {
				fileDao.updateDownloadStatus(1, fileId);
				fileDao.updateDownloadInfo(OfficeTextUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss"), fileInfo.getFileLength(), fileId);
				sendMessage(3);
			}
		} catch (Exception e) {
			Logger.error(tag, "下载文件异常:" + e);
			// Timeouts and I/O or database errors all end as status 3 with message 2.
			fileDao.updateDownloadStatus(3, fileId);
			sendMessage(2);
		} finally {
			finished = true;
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void sendMessage(int what) {
		Message message = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putLong("position", fileInfo.getPosition());
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isFinished() {
		return finished;
	}
}
