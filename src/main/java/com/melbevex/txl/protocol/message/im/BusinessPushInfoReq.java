/*
 * Message that carries a list of BusinessPushInfo entries, with the command number forwarded to
 * BaseMessage.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.List;

public class BusinessPushInfoReq extends BaseMessage {

	private List<BusinessPushInfo> list;

	public BusinessPushInfoReq(int cmd) {
		super(cmd);
	}

	public List<BusinessPushInfo> getList() {
		return list;
	}

	public void setList(List<BusinessPushInfo> list) {
		this.list = list;
	}
}
