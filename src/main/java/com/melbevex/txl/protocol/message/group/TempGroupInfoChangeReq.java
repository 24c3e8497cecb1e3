/*
 * Request bean batching TempGroupInfoChange records in one list with a long sequence and an int
 * token; the command number goes to GroupBase in the constructor.
 */
package com.melbevex.txl.protocol.message.group;

import java.util.List;

public class TempGroupInfoChangeReq extends GroupBase {
	private List<TempGroupInfoChange> list;
	private long seq;
	private int token;

	public TempGroupInfoChangeReq(int cmd) {
		super(cmd);
	}

	public List<TempGroupInfoChange> getList() {
		return list;
	}

	public long getSeq() {
		return seq;
	}

	public int getToken() {
		return token;
	}

	public void setList(List<TempGroupInfoChange> list) {
		this.list = list;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}
}
