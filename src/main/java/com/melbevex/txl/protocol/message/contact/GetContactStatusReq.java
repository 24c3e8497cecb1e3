/*
 * Builds and parses a contact status request body: one updateType byte, a short count, then count
 * ids of 4 bytes each. Ids are held as longs but travel as ints, converted by NetBits.toSignedInt
 * on write and NetBits.toUnsignedLong on read. ids_i is the int staging array for both directions.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetContactStatusReq extends MessageBody
{
	private byte updateType;
	private short count;
	private long[] ids;
	private int[] ids_i;

	@Override
	protected int getBody_Length()
	{
		// For example, 3 ids give 1 + 2 + 3 * 4 = 15 bytes; the size comes from count, not from
		// ids.length.
		return 1 + 2 + count * 4;
	}

	public short getCount()
	{
		return count;
	}

	public long[] getIds()
	{
		return ids;
	}

	public byte getUpdateType()
	{
		return updateType;
	}

	@Override
	protected void readBody(byte[] datas)
	{
		OffSet offSet = new OffSet(0);
		updateType = NetBits.getByte(datas, offSet);
		count = NetBits.getShort(datas, offSet);
		ids_i = new int[count];
		for (short i = 0; i < count; i++)
		{
			ids_i[i] = NetBits.getInt(datas, offSet);
		}
		ids = new long[count];
		for (short i = 0; i < count; i++)
		{
			ids[i] = NetBits.toUnsignedLong(ids_i[i]);
		}
	}

	/**
	 * setCount does not touch ids, so writeBody and toString index ids up to count and need count
	 * to be no larger than ids.length; setIds keeps the two in step.
	 */
	public void setCount(short count)
	{
		this.count = count;
	}

	public void setIds(long[] ids)
	{
		this.ids = ids;
		count = (short) ids.length;
	}

	public void setUpdateType(byte updateType)
	{
		this.updateType = updateType;
	}

	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append(this.getClass().getSimpleName() + "[").append("updateType=").append(updateType).append(";")
				.append("count=").append(count).append(";");

		b.append("ids={");
		for (short i = 0; i < count; i++)
		{
			b.append(ids[i]);
			if (i < count - 1)
			{
				b.append(",");
			}
		}
		b.append("}").append("]");
		return b.toString();
	}

	@Override
	protected byte[] writeBody()
	{
		ids_i = new int[count];
		for (short i = 0; i < count; i++)
		{
			ids_i[i] = NetBits.toSignedInt(ids[i]);
		}
		byte[] datas = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putByte(datas, offSet, updateType);
		NetBits.putShort(datas, offSet, count);
		for (short i = 0; i < count; i++)
		{
			NetBits.putInt(datas, offSet, ids_i[i]);
		}
		return datas;
	}
}
