/*
 * Carries a list of BusinessInfoFull records, each with its logo bytes, behind a 2-byte count.
 * readBody decodes the count, then that many records through a shared OffSet, and each record's
 * logo length decides where the next one starts. writeBody refreshes the count from the list,
 * sizes the buffer with getBody_Length and appends each record's own encoding after the count.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class BusinessFullRsp extends MessageBody{
	private short count;//2 信息数量
	private List<BusinessInfoFull> businessInfoList;//详细信息
	public BusinessFullRsp() {
		super();
	}
	protected int getBody_Length() {
		// Adds 2 bytes for the count to each record's getData_Length, which includes its logo; for
		// example, records of 300 and 1300 bytes give 1602.
		int len = 0;
		for(int i=0; i<this.businessInfoList.size();i++){
			len += this.businessInfoList.get(i).getData_Length();
		}
		len += 2;
		return len;
	}
	public List<BusinessInfoFull> getBusinessInfoList() {
		return businessInfoList;
	}
	public short getCount() {
		return (short)businessInfoList.size();
	}
	
	protected void readBody(byte[] bytes) {
		int offset = 0;
		OffSet off = new OffSet(offset);
		this.count = NetBits.getShort(bytes, off);
		this.businessInfoList = new ArrayList<BusinessInfoFull>();
		// A count of zero on the wire leaves an empty, non-null list.
		for(int i=0; i<this.count; i++){
			BusinessInfoFull businessInfo = new BusinessInfoFull();
			businessInfo.readBody(bytes, off);
			this.businessInfoList.add(businessInfo);
		}
	}
	public void setBusinessInfoList(List<BusinessInfoFull> businessInfoList) {
		this.businessInfoList = businessInfoList;
		this.count = (short)businessInfoList.size();
	}
	public void setCount(short count) {
		this.count = count;
	}
	
	public String toString() {
		this.count = (short)businessInfoList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(this.count).append(";");
		sb.append("businessInfoList=");
		for(int i=0;i<this.count;i++){
			sb.append(this.businessInfoList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}
	protected byte[] writeBody() {
		// Taking the count from the list keeps the header equal to the number of records written
		// below.
		this.count = (short)this.businessInfoList.size();
		byte[] bytes = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putShort(bytes, off, this.count);
		for(int i=0;i<this.count;i++){
			byte[] itemBytes = this.businessInfoList.get(i).writeBody();
			NetBits.putBytes(bytes, off, itemBytes);
		}
		return bytes;
	}

}
