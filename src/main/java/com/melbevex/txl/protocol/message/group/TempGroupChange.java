/*
 * Holds one change record for a temporary group as a plain mutable bean: conversation id, group
 * name with a numeric name type, recipient and target ids, sender, send time kept as text, a
 * sequence number and a change type. Nothing is validated, so unset fields stay null or zero.
 */
package com.melbevex.txl.protocol.message.group;

public class TempGroupChange {
	private String conversationId;
	private String imGroupName;
	private int imGroupNameType;
	/**
	 * Recipients are string ids while targetId holds int ids; both setters store the caller's
	 * array itself, so later edits to that array show through the getters.
	 */
	private String recipientIds[];
	private String sendTime;
	private int senderId;
	private int seq;
	private int targetId[];
	private int type;

	public String getConversationId() {
		return conversationId;
	}

	public String getImGroupName() {
		return imGroupName;
	}

	public int getImGroupNameType() {
		return imGroupNameType;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getSeq() {
		return seq;
	}

	public int[] getTargetId() {
		return targetId;
	}

	public int getType() {
		return type;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setImGroupName(String imGroupName) {
		this.imGroupName = imGroupName;
	}

	public void setImGroupNameType(int imGroupNameType) {
		this.imGroupNameType = imGroupNameType;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setTargetId(int[] targetId) {
		this.targetId = targetId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
