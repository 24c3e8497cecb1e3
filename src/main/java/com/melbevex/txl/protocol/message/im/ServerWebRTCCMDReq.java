/*
 * Carries a WebRTC-style command between two users, given as long sender and recipient IDs with a
 * text content. The command code is passed to BaseMessage, and this class defines no byte encoding
 * of its own.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerWebRTCCMDReq extends BaseMessage {

	private long senderId;

	private long recipientId;

	private String content;

	public String getContent() {
		return content;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public long getSenderId() {
		return senderId;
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

	public ServerWebRTCCMDReq(int cmd) {
		super(cmd);
	}

	public ServerWebRTCCMDReq() {
		super();
	}

}
