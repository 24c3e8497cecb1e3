/*
 * Holds a list of ContactStatus entries for a batch status notice. The setter stores the caller's
 * list reference and the getter returns it.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.message.contact.ContactStatus;

import java.util.List;

public class StatusBatchNoticeNewReq extends BaseMessage {

	private List<ContactStatus> contactStatusList;

	public List<ContactStatus> getContactStatusList() {
		return contactStatusList;
	}

	public void setContactStatusList(List<ContactStatus> contactStatusList) {
		this.contactStatusList = contactStatusList;
	}

}
