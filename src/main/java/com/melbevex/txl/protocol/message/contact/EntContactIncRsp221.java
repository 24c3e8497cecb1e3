/*
 * Serialises an incremental contact reply whose body is a long data version, a short deleted count
 * and a short updated count, followed by the deleted entries and then EntContactBaseInc221 updated
 * entries. A single OffSet is shared by the top-level fields and every nested entry, so each entry
 * must consume exactly its own bytes for the next one to start in the right place. clientType is
 * passed to every updated entry when sizing, reading and writing, so set it before any of those
 * calls.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactIncRsp221 extends MessageBody
{
	private long dataVersion;
	/**
	 * deletedCount and updatedcount follow the list sizes through the list setters, toString and
	 * writeBody. After readBody they hold the wire values that bounded the parse.
	 */
	private short deletedCount;
	private short updatedcount;
	private List<DeletedEntContact> deletedContactList;
	private List<EntContactBaseInc221> entContactBaseIncList;
	private byte clientType;

	@Override
	protected int getBody_Length()
	{
		// The header is 8 + 2 + 2 = 12 bytes for the version and the two counts. With no entries
		// the body is exactly those 12 bytes, and each entry adds its own reported length.
		int len = 12;
		for (int i = 0; i < deletedContactList.size(); i++)
		{
			len += deletedContactList.get(i).getData_Length();
		}
		for (int i = 0; i < entContactBaseIncList.size(); i++)
		{
			len += entContactBaseIncList.get(i).getData_Length(getClientType());
		}
		return len;
	}

	public byte getClientType()
	{
		return clientType;
	}

	public long getDataVersion()
	{
		return dataVersion;
	}

	public List<DeletedEntContact> getDeletedContactList()
	{
		return deletedContactList;
	}

	public short getDeletedCount()
	{
		return deletedCount;
	}

	public List<EntContactBaseInc221> getEntContactBaseIncList()
	{
		return entContactBaseIncList;
	}

	public short getUpdatedcount()
	{
		return updatedcount;
	}

	@Override
	protected void readBody(byte[] datas)
	{
		OffSet offSet = new OffSet(0);
		dataVersion = NetBits.getLong(datas, offSet);
		deletedCount = NetBits.getShort(datas, offSet);
		updatedcount = NetBits.getShort(datas, offSet);
		// The deleted loop must run before the updated loop, since it moves the shared offset past
		// the deleted entries.
		deletedContactList = new ArrayList<DeletedEntContact>();
		for (int i = 0; i < deletedCount; i++)
		{
			DeletedEntContact deletedEntContact = new DeletedEntContact();
			deletedEntContact.readBody(datas, offSet);
			deletedContactList.add(deletedEntContact);
		}
		entContactBaseIncList = new ArrayList<EntContactBaseInc221>();
		for (int i = 0; i < updatedcount; i++)
		{
			EntContactBaseInc221 entContactBaseInc = new EntContactBaseInc221();
			entContactBaseInc.readBody(datas, offSet, getClientType());
			entContactBaseIncList.add(entContactBaseInc);
		}
	}

	public void setClientType(byte clientType)
	{
		this.clientType = clientType;
	}

	public void setDataVersion(long dataVersion)
	{
		this.dataVersion = dataVersion;
	}

	public void setDeletedContactList(List<DeletedEntContact> deletedContactList)
	{
		this.deletedContactList = deletedContactList;
		// Casting to short means the count matches the list only up to 32767 entries.
		deletedCount = (short) deletedContactList.size();
	}

	public void setEntContactBaseIncList(List<EntContactBaseInc221> entContactBaseIncList)
	{
		this.entContactBaseIncList = entContactBaseIncList;
		updatedcount = (short) entContactBaseIncList.size();
	}

	@Override
	public String toString()
	{
		// toString also rewrites both count fields from the lists, so it needs both lists to be
		// non-null.
		deletedCount = (short) deletedContactList.size();
		updatedcount = (short) entContactBaseIncList.size();
		StringBuffer b = new StringBuffer();
		b.append(this.getClass().getSimpleName() + "[").append("dataVersion=").append(dataVersion).append(";")
				.append("deletedCount=").append(deletedCount).append(";").append("updatedcount=").append(updatedcount)
				.append(";").append("deletedContactList=");
		for (int i = 0; i < deletedCount; i++)
		{
			b.append(deletedContactList.get(i).toString());
		}
		b.append(";deptIncList=");
		for (int i = 0; i < updatedcount; i++)
		{
			b.append(entContactBaseIncList.get(i).toString());
		}

		b.append("]");
		return b.toString();
	}

	@Override
	protected byte[] writeBody()
	{
		// Counts are recomputed from the current lists so the header agrees with the number of
		// entries written below.
		deletedCount = (short) deletedContactList.size();
		updatedcount = (short) entContactBaseIncList.size();
		byte[] datas = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putLong(datas, offSet, dataVersion);
		NetBits.putShort(datas, offSet, deletedCount);
		NetBits.putShort(datas, offSet, updatedcount);
		for (int i = 0; i < deletedCount; i++)
		{
			NetBits.putBytes(datas, offSet, deletedContactList.get(i).writeBody());
		}
		for (int i = 0; i < updatedcount; i++)
		{
			NetBits.putBytes(datas, offSet, entContactBaseIncList.get(i).writeBody(getClientType()));
		}
		return datas;
	}
}
