/*
 * Carries an unread count and an int token; plain accessors only, created through the implicit
 * constructor.
 */
package com.melbevex.txl.protocol.message.im;

public class MsgUnreadCountReq extends BaseMessage {
	private int token;
	private int unreadCount;

	public int getToken() {
		return token;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
