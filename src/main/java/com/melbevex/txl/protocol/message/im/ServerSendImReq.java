/*
 * Base-message request describing one message for delivery: content, conversation id, recipients,
 * sender, send time, msgId, an integer model, a managerId and an offLine flag. Fields are plain
 * and unchecked; senderId is a boxed Long and may be null, while the ints and the flag default to
 * zero and false. recipientIds is stored as passed rather than copied, and nothing here encodes to
 * bytes.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerSendImReq extends BaseMessage {

	private String content;
	private String conversationId;
	private int managerId;
	private int model;
	private String msgId;
	/**
	 * Read through isOffLine, following the boolean getter naming rule.
	 */
	private boolean offLine;
	private String[] recipientIds;
	private String sendTime;
	private Long senderId;

	public ServerSendImReq() {
	}

	public ServerSendImReq(int seq) {
		super(seq);
	}

	public String getContent() {
		return content;
	}

	public String getConversationId() {
		return conversationId;
	}

	public int getManagerId() {
		return managerId;
	}

	public int getModel() {
		return model;
	}

	public String getMsgId() {
		return msgId;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public String getSendTime() {
		return sendTime;
	}

	public Long getSenderId() {
		return senderId;
	}

	public boolean isOffLine() {
		return offLine;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setOffLine(boolean offLine) {
		this.offLine = offLine;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

}
