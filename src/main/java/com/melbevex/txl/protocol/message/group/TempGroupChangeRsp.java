package com.melbevex.txl.protocol.message.group;

/**
 * Response bean of the same shape as TempGroupChangeInfoRsp (result code, long seq, int array
 * seqs), with the command number passed to GroupBase.
 */
public class TempGroupChangeRsp extends GroupBase {

	private int result;
	private long seq;
	private int[] seqs;

	public TempGroupChangeRsp(int cmd) {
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
