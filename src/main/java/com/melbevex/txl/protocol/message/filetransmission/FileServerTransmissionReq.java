/*
 * Holds a request naming one recipient id and a source id. The command, sequence and token go
 * unchanged to FileTransmissionBase, and the class has no logic beyond getting and setting these
 * fields.
 */
package com.melbevex.txl.protocol.message.filetransmission;

/**
 * 代传文件类
 */
public class FileServerTransmissionReq extends FileTransmissionBase{

	private int recipientId;
	private long sourceid;
	public FileServerTransmissionReq(int cmd, int seq, int token) {
		super(cmd, seq, token);
		
	}
	public int getRecipientId() {
		return recipientId;
	}
	public long getSourceid() {
		return sourceid;
	}
	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}
	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

}
