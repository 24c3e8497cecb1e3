/*
 * Holds a data version and a list of Dept records, encoded as an 8-byte version, a 2-byte count
 * and then each Dept's bytes in order. clientType and version are not part of the body. They must
 * be set before getBody_Length or writeBody, because both pass them to every Dept to pick that
 * Dept's size and layout. readBody instead creates each Dept and lets it read from the shared
 * OffSet without these two values. writeBody first refreshes count from the list, then sizes the
 * buffer from the same per-Dept lengths it writes.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门全量同步<br>
 * 
 */
public class DeptFullRsp extends MessageBody {
	private long dataVersion;
	private short count;// 部门数量
	private List<Dept> deptList;// 部门列表

	/**
	 * Target client type and version: used only to choose each Dept's encoding, and neither read
	 * from nor written to the body.
	 */
	private byte clientType;
	private short version;

	@Override
	protected int getBody_Length() {
		int body_Length = 0;
		for (int i = 0; i < deptList.size(); i++) {
			body_Length += deptList.get(i).getData_Length(getClientType(),
					getVersion());
		}
		// The 10 is the 8-byte dataVersion plus the 2-byte count; for example, three Depts of 20
		// bytes each give 60 + 10 = 70.
		body_Length += 10;
		return body_Length;
	}

	public byte getClientType() {
		return clientType;
	}

	public short getCount() {
		return (short) (deptList.size());
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public List<Dept> getDeptList() {
		return deptList;
	}

	public short getVersion() {
		return version;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		this.dataVersion = NetBits.getLong(body, offSet);
		count = NetBits.getShort(body, offSet);
		deptList = new ArrayList<Dept>();
		for (int i = 0; i < count; i++) {
			Dept dept = new Dept();
			dept.readBody(body, offSet);
			deptList.add(dept);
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

	public void setDeptList(List<Dept> deptList) {
		this.deptList = deptList;
		count = (short) deptList.size();
	}

	public void setVersion(short version) {
		this.version = version;
	}

	@Override
	public String toString() {
		count = (short) deptList.size();
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("dataVersion=").append(dataVersion).append(";");
		buffer.append("count=").append(count).append(";");
		buffer.append("deptList=");
		for (int i = 0; i < count; i++) {
			buffer.append(deptList.get(i).toString());
		}
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		count = (short) deptList.size();

		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putLong(body, offSet, dataVersion);
		NetBits.putShort(body, offSet, count);

		for (int i = 0; i < count; i++) {
			NetBits.putBytes(body, offSet,
					deptList.get(i).writeBody(getClientType(), getVersion()));
		}
		return body;
	}
}
