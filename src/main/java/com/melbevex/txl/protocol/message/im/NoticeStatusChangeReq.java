/*
 * Base-message request carrying a contact id plus integer type and status codes, unchecked and
 * zero until set.
 */
package com.melbevex.txl.protocol.message.im;

public class NoticeStatusChangeReq extends BaseMessage{

	private long contactId;
	
	private int type;
	
	private int status;

	public NoticeStatusChangeReq() {
	}

	/**
	 * Passes seq through to the BaseMessage constructor.
	 */
	public NoticeStatusChangeReq(int seq) {
		super(seq);
	}

	public long getContactId() {
		return contactId;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

}
