/*
 * Reports a status change for one contact, along with an int token. One constructor passes a
 * command code to BaseMessage, and the other leaves BaseMessage's default.
 */
package com.melbevex.txl.protocol.message.im;

public class StatusChangeReq extends BaseMessage {

	private long	contactId;
	private int		status;
	private int		token;

	public long getContactId() {
		return contactId;
	}

	public int getStatus() {
		return status;
	}

	
	
	public int getToken() {
		return token;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	
	
	public void setToken(int token) {
		this.token = token;
	}

	public StatusChangeReq() {
		super();
	}

	public StatusChangeReq(int cmd) {
		super(cmd);
	}

	
}
