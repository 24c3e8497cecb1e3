/*
 * Plain reply holder for offline messages: conversation id, integer result code, an array of
 * sequence numbers and a command code, with no byte encoding; the one-argument constructor presets
 * only cmd.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerOfflineImRsp {
	private String conversationId;

	private int result;

	private int[] seqs;

	private int cmd;
	
	public ServerOfflineImRsp(){
		
	}
	
	public ServerOfflineImRsp(int cmd){
		this.cmd = cmd;
	}
	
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
