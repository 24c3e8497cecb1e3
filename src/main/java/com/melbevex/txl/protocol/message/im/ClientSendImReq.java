/*
 * Text-message send request: content, conversation id, string recipient ids, message id, manager
 * id, a model number and an int token, all plain properties with no checks. The no-argument
 * constructor relies on BaseMessage's no-argument constructor, while the int constructor passes a
 * command number up.
 */
package com.melbevex.txl.protocol.message.im;

public class ClientSendImReq extends BaseMessage {
	private String content;
	private String conversationId;
	private int managerId;
	private int model;
	private String msgId;
	private String[] recipientIds;
	private int token;

	public ClientSendImReq() {
		super();
	}

	public ClientSendImReq(int cmd) {
		super(cmd);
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

	public int getToken() {
		return token;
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

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setToken(int token) {
		this.token = token;
	}
}
