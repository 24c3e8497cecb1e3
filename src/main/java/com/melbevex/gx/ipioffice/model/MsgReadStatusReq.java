/*
 * Pairs a MsgReadedReq with an int count, both reached through plain accessors; toString prints
 * both.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.im.MsgReadedReq;

public class MsgReadStatusReq {

	private int count;
	private MsgReadedReq req;

	public int getCount() {
		return count;
	}

	public MsgReadedReq getReq() {
		return req;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setReq(MsgReadedReq req) {
		this.req = req;
	}

	@Override
	public String toString() {
		return "MsgReadStatusReq [count=" + count + ", req=" + req + "]";
	}

}
