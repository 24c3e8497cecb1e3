/*
 * Holds a recommended-merchant response: a long data version, a short count, then the encoded
 * bytes of each BusinessInfo. writeBody sizes the array with getBody_Length, writes the version
 * and count, then appends each entry's writeBody output. readBody reads the header and lets each
 * new BusinessInfo continue reading from the same OffSet. The list must be set through
 * setBusinessInfoList or readBody before length, count, toString or writing are used.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家推荐数据返回
 *
 */
public class RecommendedBusinessRsp extends MessageBody {
	/** 数据版本号*/
	private long dataVersion;
	/**商家记录个数 */
	private short count;
	/** 商家详情*/
	private List<BusinessInfo>businessInfoList;
	
	public RecommendedBusinessRsp(){
	}

	@Override
	protected int getBody_Length() {
		int dataLength = 0;
		for(int i = 0; i<this.businessInfoList.size(); i++){
			dataLength += businessInfoList.get(i).getData_Length();
		}
		// 8 bytes of version plus 2 of count; for example, three entries of 20 bytes each give a
		// 70-byte body.
		return 10+dataLength;
	}

	public List<BusinessInfo> getBusinessInfoList() {
		return businessInfoList;
	}

	public short getCount() {
		return (short)this.businessInfoList.size();
	}

	public long getDataVersion() {
		return dataVersion;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.dataVersion = NetBits.getLong(data, offSet);
		// The count read here sets how many entries are parsed; a zero or negative value leaves
		// the list empty.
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

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	@Override
	public String toString() {
		this.count = (short)this.businessInfoList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("dataVersion=").append(dataVersion).append(";");
		sb.append("count=").append(count).append(";");
		sb.append("businessInfoList=");
		for(int i=0; i<this.count; i++){
			sb.append(this.businessInfoList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Refreshed from the list so that the count written matches the entries appended below;
		// the short cast fits sizes up to 32767.
		this.count = (short)this.businessInfoList.size();
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putLong(data, offSet, this.dataVersion);
		NetBits.putShort(data, offSet, this.count);
		for(int i=0; i<this.count; i++){
			NetBits.putBytes(data, offSet, this.businessInfoList.get(i).writeBody()); 
		}
		return data;
	}
}
