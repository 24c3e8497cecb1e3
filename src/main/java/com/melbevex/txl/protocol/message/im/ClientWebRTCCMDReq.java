/*
 * Request bean for a WebRTC command: string content, long recipient and sender ids, and an int
 * token. The no-argument constructor relies on BaseMessage's no-argument constructor; the int
 * constructor passes a command number up.
 */
package com.melbevex.txl.protocol.message.im;

public class ClientWebRTCCMDReq extends BaseMessage {

	private String content;
	private long recipientId;
	private long senderId;
	private int token;

	public ClientWebRTCCMDReq() {
	}

	public ClientWebRTCCMDReq(int cmd) {
		super(cmd);
	}

	public String getContent() {
		return content;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public long getSenderId() {
		return senderId;
	}

	public int getToken() {
		return token;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRecipientId(long recipientId) {
		this.recipientId = recipientId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setToken(int token) {
		this.token = token;
	}
}
