/*
 * Encodes and decodes a response body made of a 2-byte entry count followed by each EntContactExt
 * entry back to back. Reading walks one shared OffSet through the entries, so each entry starts
 * where the previous one ended. Writing concatenates the bytes from each entry's own writeBody.
 * The list is what counts: getCount, toString and writeBody all take the count from its size.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactExtRsp extends MessageBody {

	private short count;
	private List<EntContactExt> entContactExtList;

	@Override
	protected int getBody_Length() {
		int length = 2;

		// Requires entContactExtList to be set; each entry reports its own encoded size, so the
		// total is 2 plus their sum.
		for (int i = 0; i < entContactExtList.size(); i++) {
			length += entContactExtList.get(i).getData_Length();
		}
		return length;
	}


	public short getCount() {
		// Returns the list size, not the stored count field, so a value given to setCount is not
		// seen here.
		return (short) entContactExtList.size();
	}

	public List<EntContactExt> getEntContactExtList() {
		return entContactExtList;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		int i;
		OffSet offSet = new OffSet(0);
		count = NetBits.getShort(bodyData, offSet);
		
		entContactExtList = new ArrayList<EntContactExt>();
		for (i = 0; i < count; i++) {
			EntContactExt entContactExt = new EntContactExt();
			// The entry advances the shared offSet past its own bytes, which is why entries must
			// be read in order.
			entContactExt.readBody(bodyData, offSet);
			entContactExtList.add(entContactExt);
		}
	}


	public void setCount(short count) {
		this.count = count;
	}

	public void setEntContactExtList(List<EntContactExt> entContactExtList) {
		this.entContactExtList = entContactExtList;
		this.count = (short) this.entContactExtList.size();
	}

	@Override
	public String toString() {
		int i;
		count = (short) entContactExtList.size();

		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(count).append(";");
		sb.append("entContactExtList=");
		for (i = 0; i < count; i++) {
			sb.append(entContactExtList.get(i).toString());
		}

		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		int i;
		// Refreshed from the list so the count written matches the entries appended below.
		count = (short) entContactExtList.size();
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putShort(data, offSet, count);
		for (i = 0; i < count; i++) {
			NetBits.putBytes(data, offSet, entContactExtList.get(i)
					.writeBody());
		}

		return data;
	}

}
