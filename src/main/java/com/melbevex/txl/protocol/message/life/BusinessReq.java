/*
 * Carries a request for merchant data as a fixed 6-byte body: a short category id, then an int id
 * of the last merchant already fetched. writeBody and readBody handle the two fields in the same
 * order through one OffSet, so the body length must match the field widths.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 获取商家数据请求
 *
 */
public class BusinessReq extends MessageBody {
	/** 分类Id*/
	private short categoryId;
	/** 上一次获取最后商家Id*/
	private int lastBusId;

	public BusinessReq() {
	}

	@Override
	protected int getBody_Length() {
		// 2 bytes for the short categoryId plus 4 for the int lastBusId; writeBody sizes its array
		// from this value.
		return 6;
	}

	public short getCategoryId() {
		return categoryId;
	}

	public int getLastBusId() {
		return lastBusId;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.categoryId = NetBits.getShort(data, offSet);
		this.lastBusId = NetBits.getInt(data, offSet);
	}

	public void setCategoryId(short categoryId) {
		this.categoryId = categoryId;
	}

	public void setLastBusId(int lastBusId) {
		this.lastBusId = lastBusId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("categoryId=").append(categoryId).append(";");
		sb.append("lastBusId=").append(lastBusId).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(data, offSet, this.categoryId);
		NetBits.putInt(data, offSet, this.lastBusId);
		return data;
	}
}
