package com.melbevex.txl.protocol.message.im;

/**
 * Head of every JSON message on the IM WebSocket: the command and the sequence number that ties an
 * answer to its request. Subclasses declare their own token, status and result, so this class
 * must not (Gson refuses a field declared twice).
 */
public class BaseMessage {
	private int cmd;
	private int seq;

	public BaseMessage() {
	}

	public BaseMessage(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}

	public int getSeq() {
		return seq;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
