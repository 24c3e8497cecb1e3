/*
 * Receives one file, identified by sourceId, into a local file split into fixed-size blocks, each
 * memory-mapped read-write so incoming chunks go straight into their block. The constructor sizes
 * the blocks, picks or reuses the local file through the download record store, maps every block
 * and starts a watchdog timer. handleTransaction queues each FileTransactionReq and acknowledges
 * it, while run drains that queue, writes the data, posts progress to the handler and stops on
 * completion, cancellation or timeout. When run ends, each written block's position is saved to
 * TransferPrefs under sourceId plus block index, so a later task for the same sourceId can resume.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.fileThread.async.AsyncUtil;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.MessageQueue;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.apache.http.ConnectionClosedException;

public class FileDownloadTask implements Runnable {

	private final String logTag = FileDownloadTask.class.getName();
	private FileSendInfo sendInfo;
	private long sourceId;
	public long blockLength;
	public int blockCount;
	private RandomAccessFile randomAccessFile = null;
	private File localFile=null;
	private MessageQueue requestQueue;
	public boolean cancelled = false;
	boolean resumed = false;
	private Context context;
	private Handler handler;
	public FileTransactionSender connection;
	
	
	/**
	 * Written by run after each chunk and read by the watchdog timer's thread to measure idle
	 * time.
	 */
	private long lastActiveTime;
	
	/**
	 * Keyed by block index as a decimal string, e.g. "0", "1"; blockPositions uses the same keys
	 * but only for blocks written during this run.
	 */
	Map<String, MappedByteBuffer> blockBuffers = new HashMap<String, MappedByteBuffer>();
	Map<String, Integer> blockPositions=new HashMap<String, Integer>();
	
	Timer watchdogTimer;
	String localFileName;
	private DownloadRecordStore recordStore;
	private Map<Long,FileDownloadTask> taskMap;
	private FileChannel fileChannel;

	public FileDownloadTask(FileSendInfo sendInfo, Context context, Handler handler,
			Map<Long,FileDownloadTask> taskMap,FileTransactionSender connection) {
		super();
		this.sendInfo = sendInfo;
		this.sourceId = sendInfo.sourceId;
		// A long stored under "<sourceId>BlockLength" is used instead of computeBlockSize, so a
		// resumed download can keep the block layout that saved positions refer to.
		this.blockLength =TransferPrefs.getLongPref(context, sendInfo.sourceId+"BlockLength",TransferPrefs.computeBlockSize(sendInfo.fileLength));
		int count=1;
		try
		{
			// Ceiling division: a 2,621,440-byte file with 1,048,576-byte blocks gives 2 full
			// blocks plus a remainder, so 3. An empty file gets blockLength 0 from
			// computeBlockSize, the modulo throws ArithmeticException, and count stays 1.
			count = (sendInfo.fileLength % blockLength == 0) ? (int) (sendInfo.fileLength / blockLength) : (int) (sendInfo.fileLength / blockLength) + 1;
		}
		catch (Exception e) {
		}
		this.blockCount =count;
		this.requestQueue = new MessageQueue();
		this.context = context;
		this.handler = handler;
		this.connection = connection;
		this.taskMap=taskMap;
		recordStore = new DownloadRecordStore(context);
		initLocalFile();
	}
	
	/**
	 * Posting through the handler creates the Toast on the handler's thread instead of the
	 * download worker thread.
	 */
	private void showToast(final String content, final int time) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, content, time).show();
			}
		});
	}

	/**
	 * Skips null entries and ignores close failures, so failure paths can pass resources that were
	 * never opened.
	 */
	private void closeQuietly(Closeable... closeables) {
		if (closeables == null) {
			return;
		}
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
				}

			}
		}
	}
	
	/**
	 * 初始化本地待下载文件
	 */
	@SuppressWarnings("resource")
	private void initLocalFile() {
		// Plain downloads go to the download directory; an entry with a non-empty previewName goes
		// to the video path.
		String fileDir = null; 
		//判断下载目录 1.普通文件下载  2.视频文件下载
		if(OfficeTextUtil.isEmpty(sendInfo.previewName)){
			fileDir=FileUtils.getDownloadDir(context);
		}else{
			fileDir=StorageUtil.getVideoPath(context);
		}
		// A stored real file name marks an earlier attempt; without one this is a fresh download
		// from position 0, and a unique name and full path are recorded in the store and on
		// sendInfo.
		localFileName = recordStore.getRealFileName(sourceId);
		if (OfficeTextUtil.isEmpty(localFileName)) {
			sendInfo.position = 0;
			resumed = false;
			localFileName = FileUtils.getUniqueFilePath(
					fileDir, sendInfo.fileName, 1,
					sendInfo.fileName);
			recordStore.updateFileNames(localFileName,fileDir + File.separator + localFileName, sourceId);
			sendInfo.realFileName = localFileName;
			sendInfo.filePath = fileDir + File.separator + localFileName;
			localFile = new File(fileDir, localFileName);
		} else {
			localFile = new File(fileDir, localFileName);
			// Saved block positions are restored only when the file is still on disk; otherwise
			// the stored name is reused and every block starts at 0.
			if (localFile.exists()) {
				resumed = true;// 文件存在则断点缓存
			} else {
				resumed = false;
			}
		}
		try {
			// "rwd" makes content writes synchronous with the device; if opening fails the task is
			// marked cancelled, so run's loop never starts.
			randomAccessFile = new RandomAccessFile(localFile, "rwd");
			fileChannel = randomAccessFile.getChannel();

		} catch (Exception e) {
			cancelled = true;
			closeQuietly(randomAccessFile,fileChannel);
			return;
		}
		// Block x is mapped at offset blockLength*x; the last block covers only the remainder,
		// e.g. a 2.5 MiB file with 1 MiB blocks maps block 2 at 2 MiB with length 0.5 MiB. A block
		// that fails to map sets cancelled and is left out of blockBuffers, which run detects by
		// its size.
		for (int x = 0; x < blockCount; x++) {
			if (x == blockCount - 1) {
				try {
					MappedByteBuffer buffer = fileChannel.map(
							FileChannel.MapMode.READ_WRITE, blockLength * x,
							sendInfo.fileLength - blockLength * x);
					if(resumed){
						// The saved value is the offset inside block x already written, read from
						// key "<sourceId><x>" with default 0.
						buffer.position(TransferPrefs.getIntPref(MainApplication.instance, ""+sourceId+x, 0));
					}
					blockBuffers.put(x + "", buffer);
				} catch (Exception e) {
					cancelled = true;
				}
			} else {
				try {
					MappedByteBuffer buffer = fileChannel.map(
							FileChannel.MapMode.READ_WRITE, blockLength * x,
							blockLength);
					if(resumed){
						buffer.position(TransferPrefs.getIntPref(MainApplication.instance, ""+sourceId+x, 0));
					}
					blockBuffers.put(x + "", buffer);
				} catch (Exception e) {
					cancelled = true;
				}
			}
		}
		
		// Cancelling first leaves only one timer per task; it checks every 5 s and reports a
		// timeout once 30 s pass with no chunk written.
		cancelWatchdog();
		lastActiveTime = System.currentTimeMillis();
		watchdogTimer = AsyncUtil.schedule(new Runnable() {

				@Override
				public void run() {
					Logger.info(logTag, "bong!");
					if(System.currentTimeMillis() - lastActiveTime >= 30*1000
								 && !cancelled) {
						onTimeout();
					}
				}
			}, 5 * 1000, 5*1000);
	}
	
	private void onTimeout() {
		onFailure("已超时,下载失败!");
	}

	/**
	 * Marks state 2 in the store and on sendInfo, sends what=8, obj=sourceId, arg1=2 to the
	 * handler, then clears watchdogTimer, which also ends run's loop.
	 */
	private void onFailure(String tip) {
		showToast(tip, 0);
		MsgChatActivity.closeFileManager(sourceId);
		recordStore.updateDownState((short) 2, sourceId);
		sendInfo.downState=2;
		Message msg=Message.obtain(this.handler, 8, sourceId);
		msg.arg1=2;
		this.handler.sendMessage(msg);
		cancelWatchdog();
	}
	
	/**
	 * Synchronized because it is reached from the timer thread through onFailure as well as from
	 * run's thread.
	 */
	public synchronized void cancelWatchdog() {
		if(watchdogTimer != null) {
			watchdogTimer.cancel();
			watchdogTimer = null;
		}
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The request is queued before the acknowledgement; the response (cmd 32871) echoes seq,
	 * blockId and sourceId with result 0 whether or not run has written the data yet, and send
	 * failures are ignored.
	 */
	public void handleTransaction(FileTransactionReq transReq) {
		this.requestQueue.offer(transReq);
		long sourceId = transReq.getSourceid();
		int blockId = transReq.getBlockId();
		int reqSeq = transReq.getSeq();
		FileTransactionResp resp = new FileTransactionResp();
		resp.setCmd(32871);
		resp.setSeq(reqSeq);
		resp.setResult(0);
		resp.setBlockId(blockId);
		resp.setSourceid(sourceId);
		try {
			this.connection.sendTransactionResp(resp);
		}
		catch (ConnectionClosedException e) {
		} catch (IOException e) {
		}	
	}
	
	/**
	 * The loop in run checks this flag once per iteration, so cancelling takes effect after the
	 * current poll returns.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		MsgChatActivity.cancelledFlags.put(sourceId, cancelled);
	}
	
	@Override
	public void run() {
		// State 1 while running; 2 is set on failure and 3 on completion.
		sendInfo.downState=1;
		if (blockBuffers.size() < blockCount) {
			onFailure("下载失败");
		}
		// The loop ends when cancelled, when watchdogTimer has been cleared, or when all bytes
		// arrive; filedata keeps the last non-null request's bytes, but a write happens only while
		// req is non-null.
		FileTransactionReq req=(FileTransactionReq)requestQueue.poll(1000);
		byte[] filedata=req!=null?req.getFiledata():null;
		while (!cancelled&&watchdogTimer!=null) {
			try {
				if(req!=null&&blockBuffers.get(req.getBlockId()+"")!=null){
					// put writes at the block's current position and advances it; a chunk larger
					// than the space left throws BufferOverflowException, which is caught and
					// logged below without changing the position.
					blockBuffers.get(req.getBlockId()+"").put(filedata);
					this.lastActiveTime = System.currentTimeMillis();
					blockPositions.put(req.getBlockId()+"", blockBuffers.get(req.getBlockId()+"").position());
					 sendInfo.position += filedata.length;
					 // e.g. position 786,432 of 2,621,440 bytes gives 30.
					 int progress = (int) (sendInfo.position * 100 / sendInfo.fileLength);
						if(!cancelled) {
							Message msg = Message.obtain(handler);
							Bundle data = new Bundle();
							data.putLong("sourceId", sourceId);
							data.putBoolean("isComming", true);
							data.putInt("progress", progress);
							msg.what = 5;
							msg.setData(data);
							this.handler.sendMessage(msg);
						}
				}
			} catch (Exception e) {
				Logger.error(logTag,"Exception:"+e);
			}
			// Completion is judged by the total bytes received, not per block.
			if ( sendInfo.position >= sendInfo.fileLength) {
				sendInfo.downState=3;
				recordStore.updateDownState((short) 3, sourceId);
				break;
			}
			req=(FileTransactionReq)requestQueue.poll(1000);
			if(null!=req){
				filedata=req.getFiledata();
			}
		}
		// Only blocks written during this run are stored; other blocks keep whatever value was
		// stored before.
		Iterator<String> it=blockPositions.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			int value=blockPositions.get(key);
			TransferPrefs.putIntPref(context, ""+sourceId+key, value);
		}
		// After saving progress the file is closed, the mappings are dropped, the task leaves
		// taskMap and the connection and watchdog are stopped.
		recordStore.updatePosition(sendInfo.position, sourceId);
		closeQuietly(randomAccessFile,fileChannel);
		if(blockBuffers!=null){
			blockBuffers.clear();
			blockBuffers=null;
		}
		taskMap.remove(sourceId);
		connection.disconnect();
		cancelWatchdog();
	}
	
	
}
