/*
 * Batches MsgReadedReq records in a list under one command number. Unlike its entries, it does not
 * extend BaseMessage and keeps cmd in its own field.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.List;

public class MsgReadedOfflineReq {
	private int cmd;
	private List<MsgReadedReq> msgReadedList;

	public MsgReadedOfflineReq() {
	}

	public MsgReadedOfflineReq(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}

	public List<MsgReadedReq> getMsgReadedList() {
		return msgReadedList;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setMsgReadedList(List<MsgReadedReq> msgReadedList) {
		this.msgReadedList = msgReadedList;
	}
}
