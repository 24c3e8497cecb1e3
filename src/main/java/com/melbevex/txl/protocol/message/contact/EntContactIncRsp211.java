/*
 * Encodes and decodes an incremental contact reply body laid out as a long data version, a short
 * deleted count and a short updated count, followed by the deleted entries and then the updated
 * entries. Reading and writing both walk the byte array with one OffSet that each nested entry
 * advances as it reads or writes itself. Updated entries are sized, parsed and written with
 * clientType, so clientType must be set before readBody, getBody_Length or writeBody is called.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntContactIncRsp211 extends MessageBody
{
	private long dataVersion;
	/**
	 * The counts mirror the list sizes: the list setters, toString and writeBody refresh them,
	 * while readBody takes them from the wire and uses them to bound its parsing loops.
	 */
	private short deletedCount;
	private short updatedcount;
	private List<DeletedEntContact> deletedContactList;
	private List<EntContactBaseInc211> entContactBaseIncList;
	private byte clientType;

	@Override
	protected int getBody_Length()
	{
		// The fixed 12 bytes hold the version and the two counts, and each entry adds its own
		// length, so two deleted entries of 6 bytes and one updated entry of 20 give 12 + 12 + 20
		// = 44.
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

	public List<EntContactBaseInc211> getEntContactBaseIncList()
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
		// Both lists are rebuilt, which replaces anything set before. Deleted entries are parsed
		// first because they come before the updated ones on the wire and share the offset.
		deletedContactList = new ArrayList<DeletedEntContact>();
		for (int i = 0; i < deletedCount; i++)
		{
			DeletedEntContact deletedEntContact = new DeletedEntContact();
			deletedEntContact.readBody(datas, offSet);
			deletedContactList.add(deletedEntContact);
		}
		entContactBaseIncList = new ArrayList<EntContactBaseInc211>();
		for (int i = 0; i < updatedcount; i++)
		{
			EntContactBaseInc211 entContactBaseInc = new EntContactBaseInc211();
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
		// The size is narrowed to short, so the count only matches lists of up to 32767 entries.
		deletedCount = (short) deletedContactList.size();
	}

	public void setEntContactBaseIncList(List<EntContactBaseInc211> entContactBaseIncList)
	{
		this.entContactBaseIncList = entContactBaseIncList;
		updatedcount = (short) entContactBaseIncList.size();
	}

	@Override
	public String toString()
	{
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
		// Refreshing the counts here keeps the header in step with the entries written below, even
		// if a list was changed after it was set.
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
