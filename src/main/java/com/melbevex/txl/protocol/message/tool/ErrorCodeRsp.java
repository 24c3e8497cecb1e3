/*
 * Response body listing error entries: a 2-byte count followed by each ErrorCode's own encoding,
 * back to back. Length, getCount and writeBody work from the list's size rather than the count
 * field, and writeBody and toString refresh count from the list before use. readBody rebuilds the
 * list from the count it reads.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeRsp extends MessageBody {
	private short count; // 错误消息个数，2字节
	private List<ErrorCode> errorCodeList;

	/**
	 * Example: two entries whose getData_Length are 12 and 20 give 2 + 12 + 20 = 34. If the list
	 * is still null, before setErrorCodeList or readBody, this throws NullPointerException.
	 */
	protected int getBody_Length() {
		int len = 0;
		for (int i = 0; i < errorCodeList.size(); i++) {
			len += errorCodeList.get(i).getData_Length();
		}
		return 2 + len;
	}

	/**
	 * Reports the list size, not the stored count field, so setCount alone does not change what is
	 * returned or written.
	 */
	public short getCount() {
		return (short) errorCodeList.size();
	}

	public List<ErrorCode> getErrorCodeList() {
		return errorCodeList;
	}

	/**
	 * One OffSet is shared by the count read and every entry, so entries decode back to back in
	 * wire order. A count of zero or below leaves an empty list.
	 */
	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		count = NetBits.getShort(body, offset);
		errorCodeList = new ArrayList<ErrorCode>();
		for (int i = 0; i < count; i++) {
			ErrorCode errorCode = new ErrorCode();
			errorCode.readBody(body, offset);
			errorCodeList.add(errorCode);
		}
	}

	public void setCount(short count) {
		this.count = count;
	}

	public void setErrorCodeList(List<ErrorCode> errorCodeList) {
		this.errorCodeList = errorCodeList;
		count = (short) errorCodeList.size();
	}

	public String toString() {
		count = (short) errorCodeList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("count=")
				.append(count).append(";").append("errorCodeList=");
		for (int i = 0; i < count; i++) {
			sb.append(errorCodeList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody() {
		// Re-derived from the list so that the count written matches the entries that follow it
		// and the length getBody_Length computes.
		count = (short) errorCodeList.size();
		byte[] result = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putShort(result, offset, count);
		for (int i = 0; i < count; i++) {
			NetBits.putBytes(result, offset, errorCodeList.get(i).writeBody());
		}
		return result;
	}

}
