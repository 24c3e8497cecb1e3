/*
 * Wraps a list of NoticePushInfo entries in a base-message request; the list is null until setList
 * is called.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.List;

public class NoticePushInfoReq extends BaseMessage{

	private List<NoticePushInfo> list;

	public NoticePushInfoReq() {
	}

	public NoticePushInfoReq(int seq) {
		super(seq);
	}

	public List<NoticePushInfo> getList() {
		return list;
	}

	public void setList(List<NoticePushInfo> list) {
		this.list = list;
	}

}
