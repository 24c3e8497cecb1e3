/*
 * Holds one transferred message record as a serializable set of fields: conversation, sender,
 * manager and message identifiers, int flags and counters, the text content, recipient ids and a
 * send time kept as a string. Each field is read and written through a plain getter and setter
 * with no checks or conversions, so any value, including null or a negative number, is stored as
 * given. Instances can go through Java serialization, and toString gives a one-line dump for
 * logging.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;
import java.util.Arrays;

public class TranObject implements Serializable {

	/**
	 * Java serialization checks this value against the reading class, so keeping it fixed lets
	 * stored forms be read back while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 4933109818193783410L;
	private String conversationId;
	private int id;
	private int isCome;
	private int isNetGroup;
	private int isSendFile;
	private long managerId;
	/**
	 * Starts as an empty string rather than null, so a fresh object reads and prints content as ""
	 * until setContent is called; the setter still accepts null.
	 */
	private String content = "";
	private int read;
	/**
	 * setRecipientIds and getRecipientIds store and hand back this same array reference, so a
	 * caller that changes its elements changes this object's recipients too.
	 */
	private String[] recipientIds;
	private String name;
	private int seq;
	private long senderId;
	private String sendTime;
	private int type;
	private int msgToken;
	private int msgMode;
	private int nameType;
	private String msgId;

	public String getContent() {
		return content;
	}

	public String getConversationId() {
		return conversationId;
	}

	public int getId() {
		return id;
	}

	public int getIsCome() {
		return isCome;
	}

	public int getIsNetGroup() {
		return isNetGroup;
	}

	public int getIsSendFile() {
		return isSendFile;
	}

	public long getManagerId() {
		return managerId;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getMsgMode() {
		return msgMode;
	}

	public int getMsgToken() {
		return msgToken;
	}

	public String getName() {
		return name;
	}

	public int getNameType() {
		return nameType;
	}

	public int getRead() {
		return read;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public String getSendTime() {
		return sendTime;
	}

	public long getSenderId() {
		return senderId;
	}

	public int getSeq() {
		return seq;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsCome(int isCome) {
		this.isCome = isCome;
	}

	public void setIsNetGroup(int isNetGroup) {
		this.isNetGroup = isNetGroup;
	}

	public void setIsSendFile(int isSendFile) {
		this.isSendFile = isSendFile;
	}

	public void setManagerId(long managerId) {
		this.managerId = managerId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgMode(int msgMode) {
		this.msgMode = msgMode;
	}

	public void setMsgToken(int msgToken) {
		this.msgToken = msgToken;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the recipient ids element by element, or "null" when none were
		// set; every field appears except nameType.
		return "TranObject [id=" + id + ", conversationId=" + conversationId
				+ ", senderId=" + senderId + ", isCome=" + isCome + ", seq="
				+ seq + ", content=" + content + ", type=" + type
				+ ", sendTime=" + sendTime + ", recipientIds="
				+ Arrays.toString(recipientIds) + ", name=" + name + ", read="
				+ read + ", msgToken=" + msgToken
				+ ", managerId=" + managerId + ", isNetGroup=" + isNetGroup
				+ ", isSendFile=" + isSendFile + ", msgMode=" + msgMode
				+ ", msgId=" + msgId 
				+ "]";
	}

}
