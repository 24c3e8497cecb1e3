/*
 * Re-login request body: the 30-byte shared header from LoginReqBase, then an 8-byte token, the
 * enterprise id as a 4-byte int and an 8-byte user id, 50 bytes in all. readBody and writeBody
 * handle the header through the base class and continue from getBase_Length().
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ReLoginReq extends LoginReqBase
{
	private long token; // 重登陆令牌

	private long entId;

	private int entId_i;

	private long userId; // 该用户在当前entId下的userId

	public ReLoginReq()
	{

	}

	protected int getBody_Length()
	{
		return this.getBase_Length() + 8 + 4 + 8;
	}

	public long getEntId()
	{
		return entId;
	}

	public long getToken()
	{
		return token;
	}

	public long getUserId()
	{
		return userId;
	}

	/**
	 * entId is derived from entId_i only after the int has been read.
	 */
	protected void readBody(byte[] buffer)
	{
		this.readBaseBody(buffer);

		OffSet off = new OffSet(this.getBase_Length());

		token = NetBits.getLong(buffer, off);
		entId_i = NetBits.getInt(buffer, off);
		userId = NetBits.getLong(buffer, off);

		entId = NetBits.toUnsignedLong(entId_i);
	}

	public void setEntId(long entId)
	{
		this.entId = entId;
	}

	public void setToken(long token)
	{
		this.token = token;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append(this.toBaseString());

		sb.append("token=").append(token).append(";");
		sb.append("entId=").append(entId).append(";");
		sb.append("userId=").append(userId).append(";");

		sb.append("]");

		return sb.toString();
	}

	/**
	 * entId is narrowed to entId_i, and the full 50-byte buffer is allocated before writeBaseBody
	 * fills its first 30 bytes.
	 */
	protected byte[] writeBody()
	{
		entId_i = NetBits.toSignedInt(entId);

		byte[] buffer = new byte[this.getBody_Length()];
		this.writeBaseBody(buffer);
		OffSet off = new OffSet(this.getBase_Length());

		NetBits.putLong(buffer, off, token);
		NetBits.putInt(buffer, off, entId_i);
		NetBits.putLong(buffer, off, userId);

		return buffer;
	}

}
