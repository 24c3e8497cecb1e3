/*
 * One department entry of an incremental update: id, parent id, member count and name.
 * getData_Length and writeBody pick the same wire layout from the client type and version, so the
 * array writeBody allocates matches what it fills. The id and parent id always come first; the
 * contact count and the name cap depend on the branch. readBody reads one layout: a 4-byte id, a
 * 4-byte parent id, a 2-byte count and a name capped at 40. It reads from a caller-supplied
 * OffSet, so several entries can be read in a row.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class DeptInc implements MessageConstant, Serializable {
	private static final long serialVersionUID = -8109818057509873272L;
	private int deptId; // 部门编号
	private int deptFid; // 父部门编号
	private short deptContactCount; // 部门下人员数量
	private String deptName; // 部门名称

	public DeptInc() {
	}

	public DeptInc(int deptId, int deptFid, short deptContactCount,
			String deptName) {
		super();
		this.deptId = deptId;
		this.deptFid = deptFid;
		this.deptContactCount = deptContactCount;
		this.deptName = deptName;
	}

	public DeptInc(int deptId) {
		super();
		this.deptId = deptId;
	}

	public int getData_Length(byte clientType, short version) {
		int data_Length = 0;
		// Client type 0 is split by version, and any other client type takes the full layout. For
		// example, type 0 at version 5000 gives 4 + 4 plus the 40-capped name with no count. Type
		// 0 at version 9000, or type 1 at any version, also adds the 2-byte count.
		if (clientType == 0) {
			if (version >= 4360) {
				if (version >= 8192) {
					data_Length += 4;

					data_Length += 4;

					data_Length += 2;

					data_Length += NetBits.getUnfixedStringLen(deptName, 40);
				} else {
					data_Length += 4;

					data_Length += 4;

					data_Length += NetBits.getUnfixedStringLen(deptName, 40);
				}
			} else {
				// older clients: shorter name, no contact count
				data_Length += 4;

				data_Length += 4;

				data_Length += NetBits.getUnfixedStringLen(deptName, 20);
			}
		} else {
			data_Length += 4;

			data_Length += 4;

			data_Length += 2;

			data_Length += NetBits.getUnfixedStringLen(deptName, 40);
		}
		return data_Length;
	}

	public short getDeptContactCount() {
		return deptContactCount;
	}

	public int getDeptFid() {
		return deptFid;
	}

	public int getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void readBody(byte[] body, OffSet offSet) {
		deptId = NetBits.getInt(body, offSet);
		deptFid = NetBits.getInt(body, offSet);
		deptContactCount = NetBits.getShort(body, offSet);
		deptName = NetBits.getString_MaxLen(body, offSet, 40,
				(byte) 0x00);
	}

	public void setDeptContactCount(short deptContactCount) {
		this.deptContactCount = deptContactCount;
	}

	public void setDeptFid(int deptFid) {
		this.deptFid = deptFid;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("(");
		buffer.append("deptId=").append(deptId).append(";");
		buffer.append("deptFid=").append(deptFid).append(";");
		buffer.append("deptContactCount=").append(deptContactCount).append(";");
		buffer.append("deptName=").append(deptName).append(";");
		buffer.append(")");

		return buffer.toString();
	}

	public byte[] writeBody(byte clientType, short version) {
		OffSet offSet = new OffSet(0);
		byte[] body = new byte[getData_Length(clientType, version)];

		NetBits.putInt(body, offSet, deptId);

		NetBits.putInt(body, offSet, deptFid);

		// These branches must mirror getData_Length exactly; an extra or missing field here would
		// overrun the array sized above or leave unused bytes at its end.
		if (clientType == 0x00) {
			if (version >= 4360) {
				if (version >= 8192) {
					NetBits.putShort(body, offSet, deptContactCount);
					NetBits.putString_MaxLen(body, offSet, deptName,
							40, (byte) 0x00);
				} else {
					NetBits.putString_MaxLen(body, offSet, deptName,
							40, (byte) 0x00);
				}
			} else {
				// older clients: shorter name, no contact count
				NetBits.putString_MaxLen(body, offSet, deptName,
						20, (byte) 0x00);
			}
		} else {
			NetBits.putShort(body, offSet, deptContactCount);
			NetBits.putString_MaxLen(body, offSet, deptName,
					40, (byte) 0x00);
		}

		return body;
	}
}
