/*
 * Carries a coupon picture as raw bytes that form the entire body. writeBody copies couponPhoto
 * into an array of the same length, and readBody takes it from offset 0 through NetBits.getBytes.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 下载优惠券图
 *
 */
public class DownloadCouponPhotoRsp extends MessageBody {
	/** 优惠券图片*/
	private byte[] couponPhoto;
	
	public DownloadCouponPhotoRsp(){
		
	}

	@Override
	protected int getBody_Length() {
		return couponPhoto.length;
	}

	public byte[] getCouponPhoto() {
		return couponPhoto;
	}

	@Override
	protected void readBody(byte[] data) {
		this.couponPhoto = NetBits.getBytes(data, new OffSet(0));
	}

	public void setCouponPhoto(byte[] couponPhoto) {
		this.couponPhoto = couponPhoto;
	}

	@Override
	public String toString() {
		String couponphotostr = NetBits.toHEXString(couponPhoto);
		// Strings of up to 61 characters print whole, and longer ones keep the first 60 and end in
		// "..."; couponPhoto must be non-null here because its length is printed.
		if(couponphotostr.length() > 61){
			couponphotostr = couponphotostr.substring(0, 60) + "...";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("couponPhoto=").append("size:"+couponPhoto.length + ",").append(couponphotostr).append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// A null picture becomes an empty array, so getBody_Length, which reads
		// couponPhoto.length, yields 0.
		if (this.couponPhoto == null) {
			this.couponPhoto = new byte[0];
		}
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putBytes(data, offSet, this.couponPhoto);
		return data;
	}
}
