/*
 * Encodes and decodes an incremental-change response body. It holds an 8-byte data version, a
 * 2-byte deleted count and a 2-byte changed count, then all DeletedEntContact entries followed by
 * all EntContactBaseInc entries. Both counts come before both lists, so reading takes the two
 * counts first and then consumes the lists in that order with one shared OffSet. Changed entries
 * are sized and written using clientType and version, which are not in the body and must be set
 * through the setters before getBody_Length or writeBody. writeBody and toString refresh both
 * counts from the list sizes.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactIncRsp extends MessageBody {

	private byte clientType;
	private long dataVersion;
	private short deletedCount;
	private short count;
	private List<DeletedEntContact> deletedContactList;
	private List<EntContactBaseInc> entContactBaseIncList;
	private short version;

	@Override
	protected int getBody_Length() {
		// 12 covers the 8-byte dataVersion and the two 2-byte counts. Deleted entries add their
		// own sizes, and changed entries add sizes that depend on clientType and version. Example:
		// no entries at all gives a 12-byte body.
		int length = 12;

		// Both lists must be set, since each is walked here.
		for (int i = 0; i < deletedContactList.size(); i++) {
			length += deletedContactList.get(i).getData_Length();
		}

		for (int i = 0; i < entContactBaseIncList.size(); i++) {
			length += entContactBaseIncList.get(i).getData_Length(getClientType(), getVersion());
		}
		return length;
	}

	public byte getClientType() {
		return clientType;
	}



	public short getCount() {
		// Returns the changed-list size, while getDeletedCount below returns the stored field
		// instead.
		return (short) entContactBaseIncList.size();
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public List<DeletedEntContact> getDeletedContactList() {
		return deletedContactList;
	}

	public short getDeletedCount() {
		return deletedCount;
	}


	public List<EntContactBaseInc> getEntContactBaseIncList() {
		return entContactBaseIncList;
	}

	public short getVersion() {
		return version;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		int i;
		OffSet offSet = new OffSet(0);
		
		dataVersion = NetBits.getLong(bodyData, offSet);
		
		deletedCount = NetBits.getShort(bodyData, offSet);
		// Both counts are read here, before any entry, because they sit ahead of both lists on the
		// wire.
		count = NetBits.getShort(bodyData, offSet);
		
		deletedContactList = new ArrayList<DeletedEntContact>();
		for (i = 0; i < deletedCount; i++) {
			DeletedEntContact deletedEntContact = new DeletedEntContact();
			// Each entry advances the shared offSet, so the changed entries begin right after the
			// last deleted one.
			deletedEntContact.readBody(bodyData, offSet);
			deletedContactList.add(deletedEntContact);
		}

		entContactBaseIncList = new ArrayList<EntContactBaseInc>();
		for (i = 0; i < count; i++) {
			EntContactBaseInc entContactIncBase = new EntContactBaseInc();
			// Changed entries are read without clientType or version.
			entContactIncBase.readBody(bodyData, offSet);
			entContactBaseIncList.add(entContactIncBase);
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

	public void setDeletedContactList(List<DeletedEntContact> deletedContactList) {
		this.deletedContactList = deletedContactList;
		
		// Keeps deletedCount in step with the list; sizes above 32767 wrap when cast to short.
		this.deletedCount = (short) this.deletedContactList.size();
	}
	public void setDeletedCount(short deletedCount) {
		this.deletedCount = deletedCount;
	}

	public void setEntContactBaseIncList(
			List<EntContactBaseInc> entContactBaseIncList) {
		this.entContactBaseIncList = entContactBaseIncList;
		// Keeps count in step with the changed list, with the same short wrap above 32767.
		this.count = (short) this.entContactBaseIncList.size();
	}

	public void setVersion(short version) {
		this.version = version;
	}

	@Override
	public String toString() {
		int i;
		// toString also overwrites both count fields from the lists.
		deletedCount = (short) deletedContactList.size();
		count = (short) entContactBaseIncList.size();
		
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("dataVersion=").append(dataVersion).append(";");
		sb.append("deletedCount=").append(deletedCount).append(";");
		sb.append("count=").append(count).append(";");
		sb.append("deletedContactList=");
		for (i = 0; i < deletedCount; i++) {
			sb.append(deletedContactList.get(i).toString());
		}
		sb.append(";");
		sb.append("deptIncList=");
		for (i = 0; i < count; i++) {
			sb.append(entContactBaseIncList.get(i).toString());
		}
		
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		int i;
		
		// Both counts come from the lists so the header matches the entries appended below.
		deletedCount = (short) deletedContactList.size();
		count = (short) entContactBaseIncList.size();
		
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putLong(data, offSet, dataVersion);
		NetBits.putShort(data, offSet, deletedCount);
		NetBits.putShort(data, offSet, count);
		// Deleted entries are written before changed entries to match the order readBody consumes
		// them.
		for (i = 0; i < deletedCount; i++) {
			NetBits.putBytes(data, offSet, deletedContactList.get(i).writeBody());
		}
		for (i = 0; i < count; i++) {
			// Changed entries use the same clientType and version as getBody_Length, so the bytes
			// fill the buffer exactly.
			NetBits.putBytes(data, offSet, entContactBaseIncList.get(i)
					.writeBody(getClientType(), getVersion()));
		}

		return data;
	}

}
