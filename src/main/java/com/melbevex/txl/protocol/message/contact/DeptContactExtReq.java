/*
 * Encodes and decodes a request body that holds one department id. writeBody puts deptId as a
 * 4-byte int into a 4-byte array, and readBody takes it back from offset 0 of the received body.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 部门分机同步请求<br>
 * 
 */
public class DeptContactExtReq extends MessageBody {
	private int deptId;

	@Override
	protected int getBody_Length() {
		// The size is fixed because the body is only the 4-byte deptId.
		return 4;
	}

	public int getDeptId() {
		return deptId;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		deptId = NetBits.getInt(body, offSet);
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("deptId=").append(deptId).append(";");
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putInt(body, offSet, deptId);

		return body;
	}
}
