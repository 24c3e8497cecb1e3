/*
 * Reply to a batch of messages: the echoed command code and conversation id, an integer result
 * code, and an array of sequence numbers. The array is stored as passed, and everything is unset
 * until the setters run.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerBatchImRsp {
	private int cmd;
	private String conversationId;
	private int result;
	private int[] seqs;

	public int getCmd() {
		return cmd;
	}

	public String getConversationId() {
		return conversationId;
	}

	public int getResult() {
		return result;
	}

	public int[] getSeqs() {
		return seqs;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeqs(int[] seqs) {
		this.seqs = seqs;
	}

}
