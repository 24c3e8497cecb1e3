/*
 * A mutable base that holds the command id, sequence number and token shared by the request and
 * response classes extending it. Subclasses pass all three through this constructor and add their
 * own fields.
 */
package com.melbevex.txl.protocol.message.filetransmission;

public class FileTransmissionBase {
	private int cmd;
	private int seq;
	private int token;
	
	public FileTransmissionBase(int cmd, int seq, int token) {
		super();
		this.cmd = cmd;
		this.seq = seq;
		this.token = token;
	}
	public int getCmd() {
		return cmd;
	}
	public int getSeq() {
		return seq;
	}
	public int getToken() {
		return token;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public void setToken(int token) {
		this.token = token;
	}
}
