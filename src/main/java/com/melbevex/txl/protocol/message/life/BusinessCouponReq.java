/*
 * Encodes and decodes a coupon request made of a 4-byte business id followed by a 14-byte time
 * string, always read and written from offset zero.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class BusinessCouponReq extends MessageBody {
	private int busId;// 4 商家id
	private String publishTime;// 优惠券更新时间14

	public BusinessCouponReq() {
		super();
	}

	@Override
	protected int getBody_Length() {
		// A fixed size of 4 bytes for busId plus 14 for publishTime gives 18; both readBody and
		// writeBody depend on this layout.
		return 18;
	}

	public int getBusId() {
		return busId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	@Override
	protected void readBody(byte[] bytes) {
		// Reading starts at offset zero and takes the id, then the time, the same order writeBody
		// uses.
		OffSet off = new OffSet(0);
		this.busId = NetBits.getInt(bytes, off);
		this.publishTime = NetBits.getString(bytes, off, 14);
	}

	public void setBusId(int busId) {
		this.busId = busId;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("busId=").append(this.busId).append(";");
		sb.append("publishTime=").append(this.publishTime).append(";");

		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] bytes = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putInt(bytes, off, this.busId);
		NetBits.putString(bytes, off, this.publishTime, 14);
		return bytes;
	}

}
