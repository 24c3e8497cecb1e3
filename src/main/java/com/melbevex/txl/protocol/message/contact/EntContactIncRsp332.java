/*
 * Holds an incremental contact reply with a client type, a data version and lists of deleted and
 * EntContactBaseInc332 updated entries, with no separate count fields. Its body length is 12 fixed
 * bytes plus each entry's own length, and updated entries are sized with clientType.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class EntContactIncRsp332 extends MessageBody
{
	private byte clientType;
	private long dataVersion;
	/**
	 * Both lists start empty rather than null, so getBody_Length returns 12 on a fresh instance
	 * without any setter being called.
	 */
	private List<DeletedEntContact> deletedContactList = new ArrayList<DeletedEntContact>();
	private List<EntContactBaseInc332> entContactBaseIncList = new ArrayList<EntContactBaseInc332>();

	@Override
	protected int getBody_Length()
	{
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

	public List<EntContactBaseInc332> getEntContactBaseIncList()
	{
		return entContactBaseIncList;
	}

	@Override
	protected void readBody(byte[] datas)
	{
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
		// No count is derived here; list sizes are read directly wherever they are needed.
		this.deletedContactList = deletedContactList;
	}

	public void setEntContactBaseIncList(List<EntContactBaseInc332> entContactBaseIncList)
	{
		this.entContactBaseIncList = entContactBaseIncList;
	}

	@Override
	public String toString()
	{
		return "";
	}

	@Override
	protected byte[] writeBody()
	{
		return null;
	}
}
