/*
 * Carries a list of BusinessCoupon records behind a 2-byte count. readBody reads the count, then
 * decodes that many coupons through one shared OffSet, each starting where the previous one ended.
 * writeBody resets the count from the list, allocates getBody_Length bytes, writes the count and
 * appends each coupon's own encoding.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class BusinessCouponRsp extends MessageBody {
	private short count;//2 优惠券数量
	private List<BusinessCoupon> businessCouponList;//优惠券信息
	public BusinessCouponRsp(){
		super();
	}
	protected int getBody_Length() {
		// Each coupon is 46 fixed bytes plus its text, so coupons of 60 and 80 bytes give 2 + 60 +
		// 80 = 142.
		int len = 0;
		for(int i=0; i<this.businessCouponList.size();i++){
			len += this.businessCouponList.get(i).getData_Length();
		}
		len += 2;
		return len;
	}
	public List<BusinessCoupon> getBusinessCouponList() {
		return businessCouponList;
	}
	public short getCount() {
		return (short)this.businessCouponList.size();
	}
	
	protected void readBody(byte[] bytes) {
		int offset = 0;
		OffSet off = new OffSet(offset);
		this.count = NetBits.getShort(bytes, off);
		this.businessCouponList = new ArrayList<BusinessCoupon>();
		// Loops as many times as the count on the wire says; a count of zero leaves an empty,
		// non-null list.
		for(int i=0; i<this.count; i++){
			BusinessCoupon businessCoupon = new BusinessCoupon();
			businessCoupon.readBody(bytes, off);
			this.businessCouponList.add(businessCoupon);
		}
	}
	public void setBusinessCouponList(List<BusinessCoupon> businessCouponList) {
		this.businessCouponList = businessCouponList;
		this.count = (short)businessCouponList.size();
	}
	public void setCount(short count) {
		this.count = count;
	}
	
	public String toString() {
		this.count = (short)this.businessCouponList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(this.count).append(";");
		sb.append("businessCouponList=");
		for(int i=0;i<this.count;i++){
			sb.append(this.businessCouponList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}
	protected byte[] writeBody() {
		// Taking the count from the list keeps the header equal to the number of items written
		// below.
		this.count = (short)this.businessCouponList.size();
		byte[] bytes = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putShort(bytes, off, this.count);
		for(int i=0;i<this.count;i++){
			byte[] itemBytes = this.businessCouponList.get(i).writeBody();
			NetBits.putBytes(bytes, off, itemBytes);
		}
		return bytes;
	}

}
