/*
 * Builds and parses a contact status reply body: a short count followed by that many ContactStatus
 * entries, each reading and writing itself against the shared OffSet. When sending, the list
 * decides the count: getCount, toString and writeBody all take it from the list size rather than
 * from the stored field.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class GetContactStatusRsp extends MessageBody
{
	private short count;
	private List<ContactStatus> contactStatusList;

	@Override
	protected int getBody_Length()
	{
		// Two bytes for the count plus each entry's own length, e.g. three entries of 9 bytes give
		// 2 + 27 = 29.
		int len = 2;
		for (int i = 0; i < contactStatusList.size(); i++)
		{
			len += contactStatusList.get(i).getData_Length();
		}
		return len;
	}

	public List<ContactStatus> getContactStatusList()
	{
		return contactStatusList;
	}

	public short getCount()
	{
		return (short) contactStatusList.size();
	}

	@Override
	protected void readBody(byte[] datas)
	{
		OffSet offSet = new OffSet(0);
		count = NetBits.getShort(datas, offSet);
		contactStatusList = new ArrayList<ContactStatus>();
		for (int i = 0; i < count; i++)
		{
			ContactStatus contactStatus = new ContactStatus();
			contactStatus.readBody(datas, offSet);
			contactStatusList.add(contactStatus);
		}
	}

	public void setContactStatusList(List<ContactStatus> contactStatusList)
	{
		this.contactStatusList = contactStatusList;
		count = (short) contactStatusList.size();
	}

	/**
	 * The stored value lasts only until the next writeBody, toString or setContactStatusList call,
	 * each of which overwrites it from the list size; getCount never reads it.
	 */
	public void setCount(short count)
	{
		this.count = count;
	}

	@Override
	public String toString()
	{
		count = (short) contactStatusList.size();
		StringBuffer b = new StringBuffer();
		b.append(this.getClass().getSimpleName() + "[").append("count=").append(count).append(";")
				.append("contactStatusList=");
		for (int i = 0; i < count; i++)
		{
			b.append(contactStatusList.get(i).toString());
		}
		b.append("]");
		return b.toString();
	}

	@Override
	protected byte[] writeBody()
	{
		count = (short) contactStatusList.size();
		byte[] datas = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(datas, offSet, count);
		for (int i = 0; i < count; i++)
		{
			NetBits.putBytes(datas, offSet, contactStatusList.get(i).writeBody());
		}
		return datas;
	}
}
