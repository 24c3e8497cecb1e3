/*
 * Contacts-update notice holding one int utype; the int constructor forwards a command number to
 * BaseMessage.
 */
package com.melbevex.txl.protocol.message.im;

public class NoticeContactsUpdateReq extends BaseMessage {

	private int utype;

	public NoticeContactsUpdateReq() {
	}

	public NoticeContactsUpdateReq(int cmd) {
		super(cmd);
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}
}
