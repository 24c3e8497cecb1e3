/*
 * Request bean that batches TempGroupChange records in one list with a long sequence and an int
 * token; the constructor forwards the command number to GroupBase.
 */
package com.melbevex.txl.protocol.message.group;

import java.util.List;

public class TempGroupChangeReq extends GroupBase {
	private List<TempGroupChange> list;
	private long seq;
	private int token;

	public TempGroupChangeReq(int cmd) {
		super(cmd);
	}

	public List<TempGroupChange> getList() {
		return list;
	}

	public long getSeq() {
		return seq;
	}

	public int getToken() {
		return token;
	}

	public void setList(List<TempGroupChange> list) {
		this.list = list;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}
}
