/*
 * A data holder for the reply to a file transmission request. It carries a result code, the source
 * id, block length, operation type and per-block pointers. The token is always 0, and
 * SmallVideoRsp reuses it unchanged.
 */
package com.melbevex.txl.protocol.message.filetransmission;

import com.melbevex.txl.protocol.message.contact.FileTransPointer;

import java.util.List;

public class FileTransmissionRsp extends FileTransmissionBase{

	public FileTransmissionRsp(int cmd, int seq) {
		// Responses pass a fixed token of 0 to the base.
		super(cmd, seq, 0);
	}
	
	/**
	 * The outcome code of the operation, left at 0 until it is set.
	 */
	private int result;
	private long sourceid;
	private long blockLength;
	private int opttype;
	private List<FileTransPointer> fileTransPointers;
	
	public long getBlockLength() {
		return blockLength;
	}
	public List<FileTransPointer> getFileTransPointers() {
		return fileTransPointers;
	}
	public int getOpttype() {
		return opttype;
	}
	public int getResult() {
		return result;
	}
	public long getSourceid() {
		return sourceid;
	}
	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}
	public void setFileTransPointers(List<FileTransPointer> fileTransPointers) {
		this.fileTransPointers = fileTransPointers;
	}
	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

}
