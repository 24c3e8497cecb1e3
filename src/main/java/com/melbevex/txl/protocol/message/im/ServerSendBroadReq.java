/*
 * Base-message request carrying broadcast content, a send time as text and a boxed sender id.
 */
package com.melbevex.txl.protocol.message.im;

public class ServerSendBroadReq extends BaseMessage {

	private String content;
	private String sendTime;
	private Long senderId;

	public ServerSendBroadReq() {
	}

	public ServerSendBroadReq(int seq) {
		super(seq);
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * A primitive argument picks this overload and is boxed; a Long, possibly null, goes to the
	 * other one.
	 */
	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

}
