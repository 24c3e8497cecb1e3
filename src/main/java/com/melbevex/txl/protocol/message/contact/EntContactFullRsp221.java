/*
 * Encodes and decodes a response body of an 8-byte data version, a 2-byte count, and
 * EntContactBase221 entries back to back. clientType is handed to each entry when reading, sizing
 * and writing, but it is not stored in the body. The caller therefore sets it before readBody as
 * well as before writeBody. Entries share one OffSet during reading, so each starts where the last
 * ended.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactFullRsp221 extends MessageBody {

	private byte clientType;
	private long dataVersion;
	private short count;
	private List<EntContactBase221> entContactBaseList;

	@Override
	protected int getBody_Length() {
		// 10 = 8-byte dataVersion + 2-byte count; each entry adds its clientType-dependent size.
		int length = 10;

		for (int i = 0; i < entContactBaseList.size(); i++) {
			length += entContactBaseList.get(i).getData_Length(getClientType());
		}
		return length;
	}

	public byte getClientType() {
		return clientType;
	}



	public short getCount() {
		// Returns the list size; the count field is only updated by this class, never returned.
		return (short) entContactBaseList.size();
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public List<EntContactBase221> getEntContactBaseList() {
		return entContactBaseList;
	}


	@Override
	protected void readBody(byte[] bodyData) {
		int i;
		OffSet offSet = new OffSet(0);
		
		dataVersion = NetBits.getLong(bodyData, offSet);
		
		count = NetBits.getShort(bodyData, offSet);
		
		entContactBaseList = new ArrayList<EntContactBase221>();
		for (i = 0; i < count; i++) {
			EntContactBase221 entContactBase = new EntContactBase221();
			// clientType must already be set here; otherwise the field's default 0 is passed to
			// every entry.
			entContactBase.readBody(bodyData, offSet, getClientType());
			entContactBaseList.add(entContactBase);
		}
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}


	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}


	public void setEntContactBaseList(List<EntContactBase221> entContactBaseList) {
		this.entContactBaseList = entContactBaseList;
		this.count = (short) entContactBaseList.size();
	}


	@Override
	public String toString() {
		int i;
		count = (short) entContactBaseList.size();
		
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("dataVersion=").append(dataVersion).append(";");
		sb.append("count=").append(count).append(";");
		sb.append("entContactBaseList=");
		for (i = 0; i < count; i++) {
			sb.append(entContactBaseList.get(i).toString());
		}
		
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		int i;
		
		// Refreshed from the list so the written count matches the entries appended below.
		count = (short) entContactBaseList.size();
		
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putLong(data, offSet, dataVersion);
		NetBits.putShort(data, offSet, count);
		for (i = 0; i < count; i++) {
			// Each entry is encoded with the same clientType used when sizing, so the bytes fill
			// the buffer exactly.
			NetBits.putBytes(data, offSet, entContactBaseList.get(i)
					.writeBody(getClientType()));
		}

		return data;
	}

}
