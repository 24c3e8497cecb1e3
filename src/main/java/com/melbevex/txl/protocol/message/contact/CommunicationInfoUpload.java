/*
 * Holds one date's call statistics as a fixed 72-byte record: an 8-byte date string followed by
 * sixteen 4-byte ints, four for each of the ct, cu, cm and other groups (incoming count, incoming
 * time, outgoing count, outgoing time). writeBody allocates getData_Length bytes and writes each
 * field in declaration order through one OffSet cursor. readBody reads the same order from a
 * buffer and offset the caller supplies, so several records can be packed back to back. The class
 * is not a MessageBody itself; a list of these is held by CommunicationInfoUploadReq.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/**
 * 联系人通讯次数信息上传
 */
public class CommunicationInfoUpload implements MessageConstant, Serializable {
	/**
	 * Fixed stream id for Java serialization; changing it makes instances serialized earlier fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -8102618057329863272L;
	
	/** 统计日期 */
	private String statisticsDate;
	/** 电信电话呼入次数 */
	private int ctIncomingCount;
	/** 电信电话呼入时间 */
	private int ctIncomingTime;
	/** 电信电话呼出次数 */
	private int ctOutgoingCount;	
	/** 电信电话呼出时间 */
	private int ctOutgoingTime;	
	/** 联通电话呼入次数 */
	private int cuIncomingCount;	
	/** 联通电话呼入时间 */
	private int cuIncomingTime;	
	/** 联通电话呼出次数 */
	private int cuOutgoingCount;	
	/** 联通电话呼出时间 */
	private int cuOutgoingTime;	
	/** 移动电话呼入次数 */
	private int cmIncomingCount;
	/** 移动电话呼入时间 */
	private int cmIncomingTime;
	/** 移动电话呼出次数 */
	private int cmOutgoingCount;	
	/** 移动电话呼出时间 */
	private int cmOutgoingTime;
	/** 其他电话呼入次数 */
	private int otherIncomingCount;
	/** 其他电话呼入时间 */
	private int otherIncomingTime;
	/** 其他电话呼出次数 */
	private int otherOutgoingCount;	
	/** 其他电话呼出时间 */
	private int otherOutgoingTime;	
	
	/**
	 * Always returns 72, whatever the field values: 8 for the date plus 16 ints at 4 bytes each (8
	 * + 16 × 4 = 72).
	 */
	public int getData_Length(){
		int len=0;
		// The date is written and read at a fixed width of 8, so its length does not depend on the
		// string's content.
		len = len + 8;//statisticsDate
		len = len + 4;//ctIncomingCount
		len = len + 4;//ctIncomingTime
		len = len + 4;//ctOutgoingCount
		len = len + 4;//ctOutgoingTime
		len = len + 4;//cuIncomingCount
		len = len + 4;//cuIncomingTime
		len = len + 4;//cuOutgoingCount
		len = len + 4;//cuOutgoingTime
		len = len + 4;//cmIncomingCount
		len = len + 4;//cmIncomingTime
		len = len + 4;//cmOutgoingCount
		len = len + 4;//cmOutgoingTime
		len = len + 4;//otherIncomingCount
		len = len + 4;//otherIncomingTime
		len = len + 4;//otherOutgoingCount
		len = len + 4;//otherOutgoingTime
		// This total must stay equal to the bytes writeBody puts and readBody consumes; adding a
		// field means updating all three.
		return len;
	}

	public int getCmIncomingCount() {
		return cmIncomingCount;
	}

	public int getCmIncomingTime() {
		return cmIncomingTime;
	}

	public int getCmOutgoingCount() {
		return cmOutgoingCount;
	}

	public int getCmOutgoingTime() {
		return cmOutgoingTime;
	}

	public int getCtIncomingCount() {
		return ctIncomingCount;
	}

	public int getCtIncomingTime() {
		return ctIncomingTime;
	}

	public int getCtOutgoingCount() {
		return ctOutgoingCount;
	}

	public int getCtOutgoingTime() {
		return ctOutgoingTime;
	}

	public int getCuIncomingCount() {
		return cuIncomingCount;
	}

	public int getCuIncomingTime() {
		return cuIncomingTime;
	}

	public int getCuOutgoingCount() {
		return cuOutgoingCount;
	}

	public int getCuOutgoingTime() {
		return cuOutgoingTime;
	}

	public int getOtherIncomingCount() {
		return otherIncomingCount;
	}

	public int getOtherIncomingTime() {
		return otherIncomingTime;
	}

	public int getOtherOutgoingCount() {
		return otherOutgoingCount;
	}

	public int getOtherOutgoingTime() {
		return otherOutgoingTime;
	}

	public String getStatisticsDate() {
		return statisticsDate;
	}

	/**
	 * Reads one record starting at the caller's offset and leaves the offset just past it, 72
	 * bytes later, so the caller can read the next record from the same buffer. The order below
	 * must match writeBody exactly.
	 */
	public void readBody(byte[] data, OffSet offset){
		// The date comes first at fixed width 8, so the ints begin 8 bytes after the starting
		// offset.
		this.statisticsDate = NetBits.getString(data, offset, 8);
		// The ct group occupies bytes 8 to 23 of the record: incoming count, incoming time,
		// outgoing count, outgoing time.
		this.ctIncomingCount = NetBits.getInt(data, offset);
		this.ctIncomingTime = NetBits.getInt(data, offset);
		this.ctOutgoingCount = NetBits.getInt(data, offset);
		this.ctOutgoingTime = NetBits.getInt(data, offset);
		// The cu group occupies bytes 24 to 39, in the same internal order.
		this.cuIncomingCount = NetBits.getInt(data, offset);
		this.cuIncomingTime = NetBits.getInt(data, offset);
		this.cuOutgoingCount = NetBits.getInt(data, offset);
		this.cuOutgoingTime = NetBits.getInt(data, offset);
		// The cm group occupies bytes 40 to 55.
		this.cmIncomingCount = NetBits.getInt(data, offset);
		this.cmIncomingTime = NetBits.getInt(data, offset);
		this.cmOutgoingCount = NetBits.getInt(data, offset);
		this.cmOutgoingTime = NetBits.getInt(data, offset);
		// The other group occupies bytes 56 to 71, ending the 72-byte record.
		this.otherIncomingCount = NetBits.getInt(data, offset);
		this.otherIncomingTime = NetBits.getInt(data, offset);
		this.otherOutgoingCount = NetBits.getInt(data, offset);
		this.otherOutgoingTime = NetBits.getInt(data, offset);
	}

	public void setCmIncomingCount(int cmIncomingCount) {
		this.cmIncomingCount = cmIncomingCount;
	}

	public void setCmIncomingTime(int cmIncomingTime) {
		this.cmIncomingTime = cmIncomingTime;
	}

	public void setCmOutgoingCount(int cmOutgoingCount) {
		this.cmOutgoingCount = cmOutgoingCount;
	}

	public void setCmOutgoingTime(int cmOutgoingTime) {
		this.cmOutgoingTime = cmOutgoingTime;
	}

	public void setCtIncomingCount(int ctIncomingCount) {
		this.ctIncomingCount = ctIncomingCount;
	}

	public void setCtIncomingTime(int ctIncomingTime) {
		this.ctIncomingTime = ctIncomingTime;
	}

	public void setCtOutgoingCount(int ctOutgoingCount) {
		this.ctOutgoingCount = ctOutgoingCount;
	}

	public void setCtOutgoingTime(int ctOutgoingTime) {
		this.ctOutgoingTime = ctOutgoingTime;
	}

	public void setCuIncomingCount(int cuIncomingCount) {
		this.cuIncomingCount = cuIncomingCount;
	}

	public void setCuIncomingTime(int cuIncomingTime) {
		this.cuIncomingTime = cuIncomingTime;
	}

	public void setCuOutgoingCount(int cuOutgoingCount) {
		this.cuOutgoingCount = cuOutgoingCount;
	}

	public void setCuOutgoingTime(int cuOutgoingTime) {
		this.cuOutgoingTime = cuOutgoingTime;
	}

	public void setOtherIncomingCount(int otherIncomingCount) {
		this.otherIncomingCount = otherIncomingCount;
	}

	public void setOtherIncomingTime(int otherIncomingTime) {
		this.otherIncomingTime = otherIncomingTime;
	}

	public void setOtherOutgoingCount(int otherOutgoingCount) {
		this.otherOutgoingCount = otherOutgoingCount;
	}

	public void setOtherOutgoingTime(int otherOutgoingTime) {
		this.otherOutgoingTime = otherOutgoingTime;
	}

	public void setStatisticsDate(String statisticsDate) {
		this.statisticsDate = statisticsDate;
	}

	/**
	 * Renders every field in wire order as name=value followed by a semicolon, wrapped in
	 * parentheses rather than prefixed with the class name.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("statisticsDate=").append(statisticsDate).append(";");
		sb.append("ctIncomingCount=").append(ctIncomingCount).append(";");
		sb.append("ctIncomingTime=").append(ctIncomingTime).append(";");
		sb.append("ctOutgoingCount=").append(ctOutgoingCount).append(";");
		sb.append("ctOutgoingTime=").append(ctOutgoingTime).append(";");
		sb.append("cuIncomingCount=").append(cuIncomingCount).append(";");
		sb.append("cuIncomingTime=").append(cuIncomingTime).append(";");
		sb.append("cuOutgoingCount=").append(cuOutgoingCount).append(";");
		sb.append("cuOutgoingTime=").append(cuOutgoingTime).append(";");
		sb.append("cmIncomingCount=").append(cmIncomingCount).append(";");
		sb.append("cmIncomingTime=").append(cmIncomingTime).append(";");
		sb.append("cmOutgoingCount=").append(cmOutgoingCount).append(";");
		sb.append("cmOutgoingTime=").append(cmOutgoingTime).append(";");
		sb.append("otherIncomingCount=").append(otherIncomingCount).append(";");
		sb.append("otherIncomingTime=").append(otherIncomingTime).append(";");
		sb.append("otherOutgoingCount=").append(otherOutgoingCount).append(";");
		sb.append("otherOutgoingTime=").append(otherOutgoingTime).append(";");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Serializes into a fresh buffer sized by getData_Length and returns it. Unlike readBody it
	 * always starts at offset 0, so the result is exactly one 72-byte record.
	 */
	public byte[] writeBody(){
		OffSet offset = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];

		// Written at fixed width 8, matching the 8 counted in getData_Length and read in readBody.
		NetBits.putString(data,offset,this.statisticsDate,8);
		// The int fields follow in the same order readBody reads them; reordering a line here
		// without mirroring it there corrupts every later field.
		NetBits.putInt(data,offset,this.ctIncomingCount);
		NetBits.putInt(data,offset,this.ctIncomingTime);
		NetBits.putInt(data,offset,this.ctOutgoingCount);
		NetBits.putInt(data,offset,this.ctOutgoingTime);
		NetBits.putInt(data,offset,this.cuIncomingCount);
		NetBits.putInt(data,offset,this.cuIncomingTime);
		NetBits.putInt(data,offset,this.cuOutgoingCount);
		NetBits.putInt(data,offset,this.cuOutgoingTime);
		NetBits.putInt(data,offset,this.cmIncomingCount);
		NetBits.putInt(data,offset,this.cmIncomingTime);
		NetBits.putInt(data,offset,this.cmOutgoingCount);
		NetBits.putInt(data,offset,this.cmOutgoingTime);
		NetBits.putInt(data,offset,this.otherIncomingCount);
		NetBits.putInt(data,offset,this.otherIncomingTime);
		NetBits.putInt(data,offset,this.otherOutgoingCount);
		NetBits.putInt(data,offset,this.otherOutgoingTime);
		return data;
	}
}
