/*
 * Holds a reply's command number, the sequence numbers it answers and a result code; the array is
 * kept as the caller passes it, not copied.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * Reply to pushed notices (written with Gson).
 */
public class NoticeResp {
	private int cmd;
	private int[] seqs;
	private int result;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int[] getSeqs() {
		return seqs;
	}

	public void setSeqs(int[] seqs) {
		this.seqs = seqs;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
