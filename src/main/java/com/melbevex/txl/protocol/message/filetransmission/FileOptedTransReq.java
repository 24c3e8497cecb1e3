/*
 * A plain data holder for a file-transaction operation request: an operation type and a source id
 * on top of the inherited command and sequence.
 */
package com.melbevex.txl.protocol.message.filetransmission;

public class FileOptedTransReq extends FileTransmissionBase{

	public FileOptedTransReq(int cmd, int seq) {
		// The token is always fixed at 0 for this request.
		super(cmd, seq, 0);
	}
	private int opttype;
	private long sourceid;
	
	public int getOpttype() {
		return opttype;
	}
	public long getSourceid() {
		return sourceid;
	}
	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}
	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}
	
}
