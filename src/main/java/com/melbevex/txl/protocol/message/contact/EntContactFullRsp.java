/*
 * Encodes and decodes a response body laid out as an 8-byte data version, a 2-byte entry count,
 * then each EntContactBase entry back to back. The size and encoding of each entry depend on
 * clientType and version, which are not part of the body. They are set through the setters and
 * must be in place before getBody_Length or writeBody run. Reading passes one shared OffSet to
 * each entry in turn, and writing appends the encoded bytes of each entry.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactFullRsp extends MessageBody {

	private byte clientType;
	private long dataVersion;
	private short count;
	private List<EntContactBase> entContactBaseList;
	private short version;

	@Override
	protected int getBody_Length() {
		// 10 covers the 8-byte dataVersion plus the 2-byte count; each entry then adds its size
		// for the current clientType and version.
		int length = 10;

		for (int i = 0; i < entContactBaseList.size(); i++) {
			length += entContactBaseList.get(i).getData_Length(getClientType(), getVersion());
		}
		return length;
	}

	public byte getClientType() {
		return clientType;
	}



	public short getCount() {
		return (short) entContactBaseList.size();
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public List<EntContactBase> getEntContactBaseList() {
		return entContactBaseList;
	}

	public short getVersion() {
		return version;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		int i;
		OffSet offSet = new OffSet(0);
		
		dataVersion = NetBits.getLong(bodyData, offSet);
		
		count = NetBits.getShort(bodyData, offSet);
		
		entContactBaseList = new ArrayList<EntContactBase>();
		for (i = 0; i < count; i++) {
			EntContactBase entContactBase = new EntContactBase();
			// Entries are read without clientType or version, and each one advances the shared
			// offSet past its bytes.
			entContactBase.readBody(bodyData, offSet);
			entContactBaseList.add(entContactBase);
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


	public void setEntContactBaseList(List<EntContactBase> entContactBaseList) {
		this.entContactBaseList = entContactBaseList;
		this.count = (short) entContactBaseList.size();
	}

	public void setVersion(short version) {
		this.version = version;
	}

	@Override
	public String toString() {
		int i;
		// toString also refreshes the count field from the list.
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
		
		// Taken from the list so the count written matches the entries appended below.
		count = (short) entContactBaseList.size();
		
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putLong(data, offSet, dataVersion);
		NetBits.putShort(data, offSet, count);
		for (i = 0; i < count; i++) {
			// Each entry's bytes must match its getData_Length for the same clientType and
			// version, or they would not fit the buffer sized above.
			NetBits.putBytes(data, offSet, entContactBaseList.get(i)
					.writeBody(getClientType(), getVersion()));
		}

		return data;
	}

}
