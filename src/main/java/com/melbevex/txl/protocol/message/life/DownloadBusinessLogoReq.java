/*
 * Requests a merchant's logo by sending only its int merchant id as a fixed 4-byte body, which
 * readBody decodes from offset 0 and writeBody encodes into an array sized by getBody_Length.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 获取商家Logo
 *
 */
public class DownloadBusinessLogoReq extends MessageBody {
	/** 商家编号 */
	private int busId;
	public DownloadBusinessLogoReq() {
	}

	@Override
	protected int getBody_Length() {
		// Width of the single int busId; writeBody allocates exactly this many bytes.
		return 4;
	}

	public int getBusId() {
		return busId;
	}
	
	@Override
	protected void readBody(byte[] data) {
		this.busId = NetBits.getInt(data, new OffSet(0));
	}

	public void setBusId(int busId) {
		this.busId = busId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("busId=").append(busId).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, this.busId);
		return data;
	}
}
