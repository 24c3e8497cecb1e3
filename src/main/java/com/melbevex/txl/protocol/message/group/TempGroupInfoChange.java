/*
 * Plain bean for one temporary-group info change: conversation id, group name, string recipient
 * ids, send time as text, sender and sequence. Unlike TempGroupChange it has no name type, target
 * ids or change type, and it adds a readable toString.
 */
package com.melbevex.txl.protocol.message.group;

import java.util.Arrays;

public class TempGroupInfoChange {
	private String conversationId;
	private String imGroupName;
	private String recipientIds[];
	private String sendTime;
	private int senderId;
	private int seq;

	public String getConversationId() {
		return conversationId;
	}

	public String getImGroupName() {
		return imGroupName;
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

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setImGroupName(String imGroupName) {
		this.imGroupName = imGroupName;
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

	@Override
	public String toString() {
		// Arrays.toString prints the recipient ids element by element, and prints null when the
		// array is unset, instead of an array identity hash.
		return "TempGroupInfoChange [conversationId=" + conversationId + ", imGroupName=" + imGroupName
				+ ", recipientIds=" + Arrays.toString(recipientIds) + ", sendTime=" + sendTime + ", senderId="
				+ senderId + ", seq=" + seq + "]";
	}
}
