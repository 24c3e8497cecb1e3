/*
 * One batched message: content, recipient id strings, a boxed sender id that may be null, a send
 * time kept as text, and its own seq number. It is not a BaseMessage and has no byte encoding;
 * instances are gathered in ServerBatchImReq.imList.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerBatchIm {
	private String content;
	private String[] recipientIds;
	private String sendTime;
	private Long senderId;
	private int seq;

	public String getContent() {
		return content;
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

	public int getSeq() {
		return seq;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
