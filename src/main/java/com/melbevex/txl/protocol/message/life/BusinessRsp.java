/*
 * Holds a merchant-data response: a short record count, then the encoded bytes of each
 * BusinessInfo. writeBody sizes the array with getBody_Length, writes the count and appends each
 * item's own writeBody output. readBody reads the count and lets each new BusinessInfo read itself
 * from the shared OffSet. The list must be set, by setBusinessInfoList or readBody, before length,
 * count, toString or writing are used.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商家数据响应
 */
public class BusinessRsp extends MessageBody {
	/**商家记录个数 */
	private short count;
	/** 商家详情*/
	private List<BusinessInfo>businessInfoList;
	
	public BusinessRsp(){
	}

	@Override
	protected int getBody_Length() {
		int dataLength = 0;
		for(int i = 0; i<this.businessInfoList.size(); i++){
			dataLength += businessInfoList.get(i).getData_Length();
		}
		// The leading 2 is the short count; for example, two entries of 30 and 45 bytes give a
		// 77-byte body.
		return 2+dataLength;
	}

	public List<BusinessInfo> getBusinessInfoList() {
		return businessInfoList;
	}

	public short getCount() {
		// Taken from the list size, so a value passed to setCount is not returned here.
		return (short)this.businessInfoList.size();
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.count = NetBits.getShort(data, offSet);
		this.businessInfoList = new ArrayList<BusinessInfo>();
		for(int i=0; i<this.count; i++){
			BusinessInfo info = new BusinessInfo();
			info.readBody(data, offSet);
			this.businessInfoList.add(info);
		}
	}

	public void setBusinessInfoList(List<BusinessInfo> businessInfoList) {
		this.businessInfoList = businessInfoList;
		this.count = (short)this.businessInfoList.size();
	}

	public void setCount(short count) {
		this.count = count;
	}

	@Override
	public String toString() {
		this.count = (short)this.businessInfoList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(this.count).append(";");
		sb.append("businessInfoList=");
		for(int i=0; i<this.count; i++){
			sb.append(this.businessInfoList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Recomputed from the list before writing, so the header matches the entries appended
		// below; the short cast holds sizes up to 32767.
		this.count = (short)this.businessInfoList.size();
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(data, offSet, this.count);
		for(int i=0; i<this.count; i++){
			NetBits.putBytes(data, offSet, this.businessInfoList.get(i).writeBody()); 
		}
		return data;
	}
}
