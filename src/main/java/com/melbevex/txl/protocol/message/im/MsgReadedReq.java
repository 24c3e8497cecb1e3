/*
 * Read-receipt bean for one message: conversation, group type, read flag as an int, message id,
 * string recipient ids, receive time and sender id as text, token and type. It has only the
 * implicit constructor, and its toString prints every field.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.Arrays;

public class MsgReadedReq extends BaseMessage {
	private String conversationId;
	private int grouptype;
	private int isReaded;
	private String msgId;
	/**
	 * Stored by reference; setRecipientIds keeps the caller's array rather than a copy.
	 */
	private String[] recipientIds;
	private String reciveTime;
	private String sendId;
	private int token;
	private int type;

	public String getConversationId() {
		return conversationId;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public String getMsgId() {
		return msgId;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public String getReciveTime() {
		return reciveTime;
	}

	public String getSendId() {
		return sendId;
	}

	public int getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setReciveTime(String reciveTime) {
		this.reciveTime = reciveTime;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Arrays.toString shows the recipient ids as their contents, or null when unset.
		return "MsgReadedReq [conversationId=" + conversationId + ", grouptype=" + grouptype + ", isReaded=" + isReaded
				+ ", msgId=" + msgId + ", recipientIds=" + Arrays.toString(recipientIds) + ", reciveTime=" + reciveTime
				+ ", sendId=" + sendId + ", token=" + token + ", type=" + type + "]";
	}
}
