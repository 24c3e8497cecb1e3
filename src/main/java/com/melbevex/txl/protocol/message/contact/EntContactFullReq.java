/*
 * Encodes and decodes a fixed 4-byte request body holding a single department id as a network int.
 * readBody and writeBody both start at offset 0.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntContactFullReq extends MessageBody {

	private int deptId;

	@Override
	protected int getBody_Length() {
		// Only the 4-byte deptId is carried, so the body is always 4 bytes.
		return 4;
	}

	public int getDeptId() {
		return deptId;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		OffSet offSet = new OffSet(0);
		
		deptId = NetBits.getInt(bodyData, offSet);
	}


	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	@Override
	public String toString() {
				
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("deptId=").append(deptId).append(";");

		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, deptId);
		
		return data;
	}

}
