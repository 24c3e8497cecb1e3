/*
 * Frames upload messages as a 12-byte header (total length, command, sequence) plus a body that
 * subclasses encode in writeBody and decode in readBody. writeObject wraps writeBody's output in
 * the header; readObject parses a separate header array and passes the body on. waitForResponse
 * and notifyWaitThread let one thread block until another supplies a FileTransactionResp.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public abstract class FileUploadBase implements MessageConstant {
	private int msgLength;
	private int seq;
	private int cmd;
	public FileUploadBase(int cmd) {
		this.cmd=cmd;
	}
	public int getCmd() {
		return cmd;
	}
	public int getMsgLength() {
		return msgLength;
	}
	private FileUploadBase response;
	public FileUploadBase getResponse() {
		return response;
	}
	
	public int getSeq() {
		return seq;
	}
	
	/**
	 * Stores the response before notify so the woken waiter sees it; notify wakes only one thread
	 * waiting on this object.
	 */
	public synchronized void notifyWaitThread(FileTransactionResp resp){
		setResponse(resp);
		notify();
	}
	
	protected abstract void readBody(byte[] body);
	public final void readObject(byte[] header, byte[] body) {
		OffSet offSet = new OffSet(0);
		//报文长度
		this.msgLength = NetBits.getInt(header, offSet);
		//命令字
		this.cmd = NetBits.getInt(header, offSet);
		//序列号
		this.seq = NetBits.getInt(header, offSet);
		// A null or empty body skips readBody, so subclass fields keep their prior values; cmd is
		// still overwritten from the header.
		if (body != null && body.length > 0) {
			readBody(body);
		}
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}
	public void setResponse(FileUploadBase response) {
		this.response = response;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("文件下载握手请求参数：[msgLength=");
		sb.append(msgLength);
		sb.append(',');
		sb.append("cmd=");
		sb.append(cmd);
		sb.append(',');
		sb.append("seq=");
		sb.append(seq);
		sb.append(']');
		return sb.toString();
	}
	/**
	 * Returns at once if a response is already set; otherwise waits up to timeout ms (0 waits
	 * without limit) and may time out with none, so callers check getResponse.
	 */
	public synchronized void waitForResponse(long timeout) throws InterruptedException{
		if(this.getResponse()==null){
			this.wait(timeout);
		}
	}
	protected abstract byte[] writeBody() ;
	public byte[] writeObject() {
		byte[] body = writeBody();
		int bodyLen = body.length;
		// The length field counts the header too: a 16-byte body gives 28.
		int total=12 + bodyLen;
		byte [] msgBuf=new byte[total];
		OffSet offset = new OffSet(0);
		//报文总长度
		NetBits.putInt(msgBuf,offset,12 + bodyLen);
		//命令字
		NetBits.putInt(msgBuf,offset, cmd);
		//序号
		NetBits.putInt(msgBuf,offset, seq);
		//包体
		NetBits.putBytes(msgBuf,12,body,body.length);
		return msgBuf;
	}
}
