/*
 * Holds a data version, a client type and a list of EntContactBase332 entries. It computes a body
 * length of 10 bytes plus each entry's size for the current client type. The list starts empty
 * rather than null, so getBody_Length works before setEntContactBaseList is called.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class EntContactFullRsp332 extends MessageBody {

	private byte clientType;
	private long dataVersion;
	private List<EntContactBase332> entContactBaseList = new ArrayList<EntContactBase332>();

	@Override
	protected int getBody_Length() {
		// Starts from a fixed 10 bytes, so an empty list gives a length of 10.
		int length = 10;

		for (int i = 0; i < entContactBaseList.size(); i++) {
			// Entry sizes depend on clientType, so it should be set before the length is taken.
			length += entContactBaseList.get(i).getData_Length(getClientType());
		}
		return length;
	}

	public byte getClientType() {
		return clientType;
	}



	public long getDataVersion() {
		return dataVersion;
	}

	public List<EntContactBase332> getEntContactBaseList() {
		return entContactBaseList;
	}


	@Override
	protected void readBody(byte[] bodyData) {
		
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}


	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}


	public void setEntContactBaseList(List<EntContactBase332> entContactBaseList) {
		this.entContactBaseList = entContactBaseList;
	}


	@Override
	public String toString() {
		return "";
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}

}
