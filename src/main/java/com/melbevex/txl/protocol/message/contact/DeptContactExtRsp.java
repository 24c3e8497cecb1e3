/*
 * Carries a department id and a list of EntContactExt entries. The layout is a 4-byte deptId, then
 * a 2-byte entry count, then each entry's own bytes in list order. readBody builds a fresh list
 * and lets each EntContactExt read from the same OffSet, so the entries take the body one after
 * another. writeBody joins each entry's writeBody output in the same order. setEntContactExtList,
 * toString and writeBody each refresh the count field from the list size, while getCount reads the
 * list directly.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门分机同步响应<br>
 * 
 */
public class DeptContactExtRsp extends MessageBody {
	private int deptId;
	private short count;// 企业分机数量
	private List<EntContactExt> entContactExtList;

	@Override
	protected int getBody_Length() {
		int body_Length = 0;
		for (int i = 0; i < entContactExtList.size(); i++)
			body_Length += entContactExtList.get(i).getData_Length();
		// Adds the 4-byte deptId and the 2-byte count to the summed entry sizes; for example, two
		// entries of 30 bytes each give 60 + 6 = 66.
		body_Length += 2 + 4;
		return body_Length;
	}

	public short getCount() {
		return (short) (entContactExtList.size());
	}

	public int getDeptId() {
		return deptId;
	}

	public List<EntContactExt> getEntContactExtList() {
		return entContactExtList;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		this.deptId = NetBits.getInt(body, offSet);
		count = NetBits.getShort(body, offSet);
		entContactExtList = new ArrayList<EntContactExt>();
		for (int i = 0; i < count; i++) {
			EntContactExt entContactExt = new EntContactExt();
			entContactExt.readBody(body, offSet);
			entContactExtList.add(entContactExt);
		}
	}

	public void setCount(short count) {
		this.count = count;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setEntContactExtList(List<EntContactExt> entContactExtList) {
		this.entContactExtList = entContactExtList;
		count = (short) entContactExtList.size();
	}

	@Override
	public String toString() {
		count = (short) entContactExtList.size();
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("deptId=").append(deptId).append(";");
		buffer.append("count=").append(count).append(";");
		buffer.append("entContactExtList=");
		for (int i = 0; i < count; i++) {
			buffer.append(entContactExtList.get(i).toString());
		}
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Refreshes count from the list before the buffer is sized, so a value left by setCount
		// does not change what is written. A list size above 32767 wraps when cast to short.
		count = (short) entContactExtList.size();

		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putInt(body, offSet, deptId);
		NetBits.putShort(body, offSet, count);

		for (int i = 0; i < count; i++) {
			NetBits.putBytes(body, offSet, entContactExtList.get(i)
					.writeBody());
		}
		return body;
	}
}
