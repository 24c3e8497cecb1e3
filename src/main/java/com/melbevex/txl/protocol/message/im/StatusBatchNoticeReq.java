/*
 * Notifies a status for many contacts at once. Each ID in contactIds shares the single status
 * value.
 */
package com.melbevex.txl.protocol.message.im;

public class StatusBatchNoticeReq extends BaseMessage {

	private long[]	contactIds;
	private int		status;
	
	public long[] getContactIds() {
		return contactIds;
	}
	public int getStatus() {
		return status;
	}
	public void setContactIds(long[] contactIds) {
		this.contactIds = contactIds;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	
}
