package com.melbevex.txl.protocol.message.group;

/**
 * Head of the group messages on the IM WebSocket. It holds only cmd: the subclasses declare their
 * own seq, token and result, some as long, and Gson refuses a field declared twice.
 */
public class GroupBase {
	private int cmd;

	public GroupBase(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
}
