/*
 * Serves one accepted socket of a LAN file transfer: an InputReader thread reads length-prefixed
 * packets and an OutputWriter thread sends replies from a queue, both created in run. Command 101
 * is answered with per-block resume pointers, 103 is handed to a FileAsyncController that routes
 * it to an UploadDispatcher, and 102 is acknowledged and its sourceId removed from the static
 * download maps, closing the FileServer when no download threads remain. blockLength and
 * blockCount come from the latest 101 packet and are exposed through getters. sendPacket and close
 * rely on run having created the two threads.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.annotation.SuppressLint;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.LANDownload;
import com.melbevex.gx.ipioffice.net.FileAsyncController;
import com.melbevex.gx.ipioffice.net.FileMessageFactory;
import com.melbevex.gx.ipioffice.upload.UploadDispatcher;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LanFileSocketHandler extends Thread{
	public final String logTag=LanFileSocketHandler.class.getName();
	private Socket socket=null;
	@SuppressLint("UseSparseArrays")
	public static Map<Long,LANDownload>landDownloads=new HashMap<Long,LANDownload>();
	private FileAsyncController dispatcher;
	private long blockLength;
	private int blockCount;
	
	
	/**
	 * 写入队列
	 *
	 */
	private static class OutputWriter extends Thread
	{
		private OutputStream out;

		private boolean stopped = false;

		/**
		 * One writer thread owns the stream, so packets enqueued from the reader and the
		 * dispatcher are written whole and in queue order.
		 */
		private LinkedList<Object> queue = new LinkedList<Object>();

		public OutputWriter(OutputStream out)
		{
			this.out = out;
		}

		public void shutdown()
		{
			this.stopped = true;
		}

		/**
		 * The item is added under the queue lock and the notify is done under this object's lock,
		 * matching the wait in run.
		 */
		public void enqueue(Object obj)
		{
			synchronized (queue)
			{
				this.queue.add(obj);
			}
			synchronized (this)
			{
				this.notify();
			}
		}

		@Override
		public void run()
		{
			while (!stopped)
			{
				Object obj = null;
				boolean empty = false;
				synchronized (queue)
				{
					empty = queue.isEmpty();
					if (!empty)
					{
						obj = queue.removeFirst();
						empty = queue.isEmpty();
					}
				}
				if (obj != null)
				{
					try
					{
						FileUploadBase pkt=(FileUploadBase)obj;
						out.write(pkt.writeObject());
						out.flush();
					}
					catch (IOException e)
					{
						// A write failure ends the writer; packets enqueued after that are never
						// sent.
						break;
					}
				}
				if (empty)
				{
					try
					{
						synchronized (this)
						{
							// checked again under this lock: an answer enqueued since the check above has its notify still to come
							if (!stopped && queue.isEmpty()){
								// The wait is bounded to 1000 ms, so a shutdown without notify is
								// still seen within about a second.
								this.wait(1000);
							}
						}
					}
					catch (InterruptedException e)
					{

					}
				}
			}
		}
	}

	/**
	 * A decode failure or null packet ends the loop at once, while an IOException calls shutdown;
	 * either way the writer is stopped and the socket closed after the loop.
	 */
	public class InputReader extends Thread
	{
		private final String logTag = InputReader.class.getName();
		private boolean stopped = false;
		private InputStream input;
		public InputReader(InputStream in)
		{
			super();
			this.input = in;
		}
		public void shutdown()
		{
			stopped = true;
		}
		public void run()
		{
			while (!stopped)
			{
				try
				{
					byte[] bf= readPacket(input);
					if(bf==null){
						Logger.warn(logTag, "解码后对象为空!");
						continue;
					}
					FileUploadBase pkt=null;
					try {
						pkt=FileMessageFactory.getInstance().decode(bf);
					} catch (Exception e) {
						Logger.errorWithThrowable(logTag, "文件传输-解析数据异常:", e);
						break;
					}
					if(pkt==null){
						Logger.error(logTag, "解析出的消息为空！");
						break;
					}
					switch (pkt.getCmd()) {
					case 101:

						FileTransactionNoticeReq msg_notice = (FileTransactionNoticeReq) pkt;
						//分包大小
						FileTransactionNoticeResp resp=new FileTransactionNoticeResp();
						// Uses the same computeBlockSize rule as the receiving side, so block
						// boundaries and saved per-block positions match.
						long blockSize=TransferPrefs.computeBlockSize(msg_notice.getFileLength());
						int count=1;
						try
						{
							// A zero file length makes the modulo throw, leaving one block whose
							// size is the file length.
							count = (msg_notice.getFileLength() % blockSize == 0) ? (int) (msg_notice.getFileLength() / blockSize) : (int) (msg_notice.getFileLength() / blockSize) + 1;
						}
						catch (Exception e)
						{
							count=1;
							blockSize=msg_notice.getFileLength();
						}
						// The block count sent back is the number of pointers in the notice, while
						// the blockCount field uses the computed count.
						resp.setBlockCount(msg_notice.getList().size());
						resp.setBlockLength(blockSize);
						blockLength=blockSize;
						blockCount=count;
						ArrayList<FileTransPointer>ftps=new ArrayList<FileTransPointer>();
						for (int x=0;x<blockCount;x++)
						{
							long blockid=x;
							// Absolute file offset reached for block x: saved in-block offset plus
							// blockSize*x, e.g. block 2 with 1,048,576-byte blocks and 4,096 saved
							// gives 2,101,248. Each listed block gets the larger of this and the
							// peer's download pointer; blocks absent from the notice list are left
							// out.
							long uploadPointer=TransferPrefs.getIntPref(MainApplication.instance, ""+msg_notice.getSourceid()+x, 0)+blockSize*blockid;
							for(int i=0;i<msg_notice.getList().size();i++){
								FileTransPointer ftp=msg_notice.getList().get(i);
								if(x!=ftp.getBlockId()){
									continue;
								}
								if(ftp.getDownLoadPointer()>=uploadPointer){
									ftp.setUploadPointer(ftp.getDownLoadPointer());
								}else{
									ftp.setUploadPointer(uploadPointer);
								}
								ftps.add(ftp);
								break;
							}
						}
						resp.setList(ftps);
						resp.setCmd(32869);
						resp.setSeq(msg_notice.getSeq());
						resp.setResult(0);
						resp.setSourceid(msg_notice.getSourceid());
						LanFileSocketHandler.this.sendPacket(resp);						
						break;
					case 103:
						
						// Data packets are processed on the controller's thread, so the reader can
						// go on reading.
						LanFileSocketHandler.this.dispatcher.dispatch(pkt);
						
						break;
					case 102:
						FileTransactionFinishReq msg_finish=(FileTransactionFinishReq)pkt;
						long sourceId=msg_finish.getSourceid();
						FileTransactionFinishResp resp_finish=new FileTransactionFinishResp();
						resp_finish.setCmd(32870);
						resp_finish.setSourceid(sourceId);
						resp_finish.setResult(0);
						LanFileSocketHandler.this.sendPacket(resp_finish);
						landDownloads.remove(sourceId);
						MsgChatActivity.downloadThreads.remove(sourceId);
						if(MsgChatActivity.downloadThreads.size()==0){
							FileServer.getInstance().close();
						}
						break;
					}
				}
				catch (IOException e)
				{
					Logger.errorWithThrowable(logTag, "IOException：", e);
					shutdown();
				}
			}
			LanFileSocketHandler.this.outputWriter.shutdown();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

	}

	public LanFileSocketHandler(Socket socket) {
		this.socket=socket;
		
		// Only command 103 is registered; 101 and 102 are handled directly by the reader.
		this.dispatcher = new FileAsyncController("直连文件服务器分发控制器");
		this.dispatcher.registerHandler(Integer.valueOf(103),new UploadDispatcher(this));
		this.dispatcher.start();
		
	}
	
	/**
	 * Reads a 12-byte header whose first int is the total packet length including the header, then
	 * the body; read is looped because it may return fewer bytes than asked. EOF and
	 * SocketException keep their type, any other error becomes an IOException.
	 */
	public static byte[] readPacket(InputStream in) throws IOException {
		try {

			// 获取包头
			byte[] head = new byte[12];
			int headReads = 0;
			while (headReads < 12) {
				int r = in.read(head, headReads, head.length - headReads);
				if (-1 == r) {
					throw new EOFException("when read head, end of stream has been reached");
				}
				headReads += r;

			}
			// 获取包长度
			int packetLengthHex = NetBits.getInt(head, 0);
			// Lengths under 12 are rejected since the header alone is 12 bytes.
			if (packetLengthHex < 12) {
				throw new IOException("数据长度异常，数据包长度小于头结构的大小。");
			}
			// 生成数据包空间，随读到的数据增长
			byte[] buffer = new byte[Math.min(packetLengthHex, 8192)];

			// 设置包头数据
			System.arraycopy(head, 0, buffer, 0, head.length);

			// 读取包体数据
			int bodyReads = 12;
			while (bodyReads < packetLengthHex) {
				if (bodyReads == buffer.length) {
					// The buffer starts at min(length, 8192) and doubles up to the declared
					// length, so a large declared length is not allocated before its bytes arrive;
					// e.g. 20,000 grows 8,192, 16,384, 20,000.
					buffer = Arrays.copyOf(buffer, (int) Math.min(packetLengthHex, 2L * buffer.length));
				}
				int r = in.read(buffer, bodyReads, buffer.length - bodyReads);
				if (-1 == r) {
					throw new EOFException("when read body, end of stream has been reached");
				}
				bodyReads += r;
			}
			// 返回数据结果
			return buffer;

		} catch (EOFException e1) {
			throw new EOFException(e1.getMessage());
		} catch (SocketException e) {
			throw new SocketException(e.getMessage());
		} catch (Exception e2) {
			throw new IOException("解包失败:" + e2.toString());
		}
	}
	
	public long getBlockLength() {
		return blockLength;
	}
	/**
	 * Only queues the packet; the writer thread does the actual write.
	 */
	public void sendPacket(FileUploadBase obj)
	{
		this.outputWriter.enqueue(obj);
	}
	private OutputWriter outputWriter;
	public long getBlockCount() {
		return blockCount;
	}

	private InputReader inputReader;

	public void close()
	{
		try {
			outputWriter.shutdown();
			inputReader.shutdown();
			socket.close();
			if(MsgChatActivity.downloadThreads.size()==0){
				FileServer.getInstance().close();
			}
		} catch (IOException e) {
		}
	
	}
	/**
	 * Only starts the two threads and returns; if the socket streams cannot be obtained the error
	 * is ignored and the writer stays null.
	 */
	@Override
	public void run() {
		try {
			this.outputWriter = new OutputWriter(socket.getOutputStream());
			this.outputWriter.start();
			this.inputReader = new InputReader(socket.getInputStream());
			this.inputReader.start();
		} catch (IOException e) {
		}
	}

}
