/*
 * Holds one coupon record and converts it to and from bytes: readBody decodes at a caller-supplied
 * OffSet, so a response can read coupons back to back, getData_Length sizes the encoding, and
 * writeBody fills a buffer of that exact size. The three times are fixed 14-byte strings, while
 * the name and description are bounded variable-length strings, so the encoded size depends on the
 * text. The field order must be the same in all three methods.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class BusinessCoupon implements MessageConstant, Serializable {
	private static final long serialVersionUID = -3711858316388991906L;
	
	private int couponId;//4 优惠券id
	private String publishTime;//发布时间或最后更新时间14
	private String startTime;//优惠券生效时间14
	private String endTime;//优惠券到期时间14
	private String couponName;//2+<=100优惠券标题
	private String couponDesc;//2+<=500优惠券描述
	public BusinessCoupon(){
		super();
	}
	public String getCouponDesc() {
		return couponDesc;
	}
	public int getCouponId() {
		return couponId;
	}
	public String getCouponName() {
		return couponName;
	}
	/**
	 * Counts 4 bytes for the id and 14*3 = 42 for the three fixed-width times, which makes 46
	 * fixed bytes. The name and description then add their lengths as NetBits computes them for
	 * limits of 100 and 500.
	 */
	public int getData_Length() {
		int len = 0;
		len += 4;
		len += 14*3;
		len += NetBits.getUnfixedStringLen(couponName, 100);
		len += NetBits.getUnfixedStringLen(couponDesc, 500);
		return len;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * Each time is read with a fixed width of 14, so a sender must emit exactly 14 bytes per time
	 * for the name and description that follow to line up.
	 */
	public void readBody(byte[] bytes, OffSet off) {
		this.couponId = NetBits.getInt(bytes, off);
		this.publishTime = NetBits.getString(bytes, off, 14);
		this.startTime = NetBits.getString(bytes, off, 14);
		this.endTime = NetBits.getString(bytes, off, 14);
		this.couponName = NetBits.getString_MaxLen(bytes, off, 100, (byte) 0);
		this.couponDesc = NetBits.getString_MaxLen(bytes, off, 500, (byte) 0);	
	}
	
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("couponId=").append(this.couponId).append(";");
		sb.append("publishTime=").append(this.publishTime).append(";");
		sb.append("startTime=").append(this.startTime).append(";");
		sb.append("endTime=").append(this.endTime).append(";");
		sb.append("couponName=").append(this.couponName).append(";");
		sb.append("couponDesc=").append(this.couponDesc).append(";");
		sb.append(")");
		return sb.toString();
	}
	/**
	 * The buffer is sized by getData_Length before any write, so a field added here must also be
	 * counted there, or the array will be too small.
	 */
	public byte[] writeBody() {
		OffSet off = new OffSet(0);
		byte[] bytes = new byte[this.getData_Length()];
		NetBits.putInt(bytes, off, this.couponId);
		NetBits.putString(bytes, off, this.publishTime, 14);
		NetBits.putString(bytes, off, this.startTime, 14);
		NetBits.putString(bytes, off, this.endTime, 14);		
		NetBits.putString_MaxLen(bytes, off, this.couponName, 100, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.couponDesc, 500, (byte) 0);
		return bytes;
	}

}
