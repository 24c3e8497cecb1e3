/*
 * Base-message request for sending one content string to many recipients, with a sender id, an
 * integer token and a type code; all fields are plain, unchecked values.
 */
package com.melbevex.txl.protocol.message.im;

public class SendBroadReq extends BaseMessage {
	private String content;
	/**
	 * Recipient ids are kept as strings, and the setter stores the caller's array itself, so later
	 * changes to it show through.
	 */
	private String[] recipientIds;
	private Long senderId;
	private int token;
	private int type;

	public SendBroadReq() {
	}

	public SendBroadReq(int seq) {
		super(seq);
	}

	public String getContent() {
		return content;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public Long getSenderId() {
		return senderId;
	}

	public int getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

}
