package com.melbevex.txl.protocol.util;

/**
 * Read/write cursor into a byte array. Every NetBits call that takes an OffSet moves it past the
 * bytes it read or wrote.
 */
public class OffSet {
	private int off;

	public OffSet(int off) {
		this.off = off;
	}

	public int getOff() {
		return off;
	}

	public void setOff(int off) {
		this.off = off;
	}
}
