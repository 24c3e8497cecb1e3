/*
 * Response bean with a result code, a long sequence and an int array of sequences; the constructor
 * forwards the command number to GroupBase.
 */
package com.melbevex.txl.protocol.message.group;

public class TempGroupChangeInfoRsp extends GroupBase {

	private int result;
	private long seq;
	private int[] seqs;

	public TempGroupChangeInfoRsp(int cmd) {
		super(cmd);
	}

	public int getResult() {
		return result;
	}

	public long getSeq() {
		return seq;
	}

	public int[] getSeqs() {
		return seqs;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setSeqs(int[] seqs) {
		this.seqs = seqs;
	}
}
