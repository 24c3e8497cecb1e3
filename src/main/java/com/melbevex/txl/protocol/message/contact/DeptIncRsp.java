/*
 * Incremental department response: a data version, an array of deleted department ids and a list
 * of changed DeptInc entries. The wire order is the 8-byte version, the 2-byte deleted count and
 * the 2-byte entry count. Then come every deleted id as a 4-byte int and then each entry's bytes,
 * so both counts precede either list. clientType and version are not on the wire. They must be set
 * before getBody_Length or writeBody, because each DeptInc uses them to choose its layout.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门增量响应<br>
 * 
 */
public class DeptIncRsp extends MessageBody {
	private long dataVersion;
	private short deletedCount; // 删除部门数量
	private int[] deletedIds;
	private short count; // 部门数量
	private List<DeptInc> deptIncList; // 部门增量

	private byte clientType;
	private short version;

	@Override
	protected int getBody_Length() {
		int data_Length = 0;
		for (int i = 0; i < deptIncList.size(); i++) {
			data_Length += deptIncList.get(i).getData_Length(getClientType(),
					getVersion());
		}
		// The 12 covers the version and both counts, plus 4 bytes per deleted id; for example,
		// three deleted ids and two entries of 18 bytes each give 12 + 12 + 36 = 60.
		data_Length += 12 + deletedCount * 4;
		return data_Length;
	}

	public byte getClientType() {
		return clientType;
	}

	public short getCount() {
		return (short) (deptIncList.size());
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public short getDeletedCount() {
		return deletedCount;
	}

	public int[] getDeletedIds() {
		return deletedIds;
	}

	public List<DeptInc> getDeptIncList() {
		return deptIncList;
	}

	public short getVersion() {
		return version;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		this.dataVersion = NetBits.getLong(body, offSet);
		this.deletedCount = NetBits.getShort(body, offSet);
		// Both counts are read before either list, matching writeBody, so the ids and entries that
		// follow can be read with known lengths.
		this.count = NetBits.getShort(body, offSet);

		this.deletedIds = new int[deletedCount];
		for (short i = 0; i < deletedCount; i++) {
			deletedIds[i] = NetBits.getInt(body, offSet);
		}

		deptIncList = new ArrayList<DeptInc>();
		for (int i = 0; i < count; i++) {
			DeptInc deptInc = new DeptInc();
			deptInc.readBody(body, offSet);
			deptIncList.add(deptInc);
		}
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}

	public void setCount(short count) {
		this.count = count;
	}

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void setDeletedCount(short deletedCount) {
		this.deletedCount = deletedCount;
	}

	public void setDeletedIds(int[] deletedIds) {
		this.deletedIds = deletedIds;
		deletedCount = (short) deletedIds.length;
	}

	public void setDeptIncList(List<DeptInc> deptIncList) {
		this.deptIncList = deptIncList;
		count = (short) deptIncList.size();
	}

	public void setVersion(short version) {
		this.version = version;
	}

	@Override
	public String toString() {
		count = (short) deptIncList.size();
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("dataVersion=").append(dataVersion).append(";");
		buffer.append("deletedCount=").append(deletedCount).append(";");
		buffer.append("count=").append(count).append(";");
		buffer.append("deletedIds=").append("(");
		for (short i = 0; i < deletedIds.length; i++) {
			buffer.append(deletedIds[i]);
			if (i < deletedIds.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append(");");
		buffer.append("deptIncList=");
		for (int i = 0; i < count; i++) {
			buffer.append(deptIncList.get(i).toString());
		}
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Must run before getBody_Length, which reads deletedCount rather than the array length; a
		// stale value would size the buffer wrongly.
		deletedCount = (short) deletedIds.length;
		count = (short) deptIncList.size();

		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putLong(body, offSet, dataVersion);
		NetBits.putShort(body, offSet, deletedCount);
		NetBits.putShort(body, offSet, count);

		for (short i = 0; i < deletedCount; i++) {
			NetBits.putInt(body, offSet, deletedIds[i]);
		}
		for (int i = 0; i < count; i++) {
			NetBits.putBytes(body, offSet,
					deptIncList.get(i).writeBody(getClientType(), getVersion()));
		}

		return body;
	}
}
