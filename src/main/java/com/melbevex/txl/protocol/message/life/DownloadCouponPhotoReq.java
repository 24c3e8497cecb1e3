/*
 * Requests a coupon picture by its int coupon id, encoded as the whole fixed 4-byte body. readBody
 * decodes it from offset 0, and writeBody writes it into an array sized by getBody_Length.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 下载优惠券图
 *
 */
public class DownloadCouponPhotoReq extends MessageBody {
	/** 优惠券ID */
	private int couponId;
	
	public DownloadCouponPhotoReq(){
	}

	@Override
	protected int getBody_Length() {
		// Width of the int couponId alone; writeBody's array is exactly this size.
		return 4;
	}

	public int getCouponId() {
		return couponId;
	}

	@Override
	protected void readBody(byte[] data) {
		this.couponId = NetBits.getInt(data, new OffSet(0));
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("couponId=").append(couponId).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, this.couponId);
		return data;
	}
}
