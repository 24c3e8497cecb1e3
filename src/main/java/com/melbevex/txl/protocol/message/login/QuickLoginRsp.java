/*
 * Quick login reply body: a token followed by four 16-bit words, each packing a 15-bit count with
 * a one-bit type flag. readBody reads them from offset 0 and splits each word with analyzeField.
 * writeBody packs the split fields again with buildField before writing them in the same order.
 * deptId, contactId and mobile are kept on the object but are not read or written with the body.
 * The layout is that of LoginRsp without its enterprise and user id fields.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class QuickLoginRsp extends MessageBody
{
	private long token;

	private long deptId;

	private long contactId;
	
	// 每个字段的前15 bit代表数量，最高一位表示utype（类型）
	private short utype_entDeptCount; // 组织机构（结构部门树数）

	private short utype_entCount; // 公司集团（管理公司数）

	private short utype_personGroupCount; // 群（个人）

	private short utype_personCount; // 个人资料（个人）

	/**
	 * Split forms, with counts in 0-32767 and flags 0 or 1. writeBody builds the packed words from
	 * these.
	 */
	private short entDeptCount = 0;

	private short entCount = 0;

	private short personGroupCount = 0;

	private short personCount = 0;

	private byte entDept_utype = 0;

	private byte ent_utype = 0;

	private byte personGroup_utype = 0;

	private byte person_utype = 0;

	private String mobile;

	
	/**
	 * The low 15 bits give the count and bit 15 gives the flag: 0x800A yields count 10 and flag 1,
	 * and 0x7FFF yields count 32767 and flag 0. Masking after >>> 15 removes the sign bits that a
	 * negative short gains when promoted.
	 */
	private void analyzeField()
	{
		entDeptCount = (short) (utype_entDeptCount & 0x7fff);
		entCount = (short) (utype_entCount & 0x7fff);
		personGroupCount = (short) (utype_personGroupCount & 0x7fff);
		personCount = (short) (utype_personCount & 0x7fff);

		entDept_utype = (byte) ((utype_entDeptCount >>> 15) & 0x1);
		ent_utype = (byte) ((utype_entCount >>> 15) & 0x1);
		personGroup_utype = (byte) ((utype_personGroupCount >>> 15) & 0x1);
		person_utype = (byte) ((utype_personCount >>> 15) & 0x1);
	}

	/**
	 * Packs flag << 15 plus count, so flag 0 with count 3 gives 0x0003, and flag 1 with count 3
	 * gives 0x8003. Because the parts are added, a count over 0x7fff flips the flag bit, and a
	 * flag above 1 vanishes in the short cast.
	 */
	private void buildField()
	{
		utype_entDeptCount = (short) ((entDept_utype << 15) + entDeptCount);
		utype_entCount = (short) ((ent_utype << 15) + entCount);
		utype_personGroupCount = (short) ((personGroup_utype << 15) + personGroupCount);
		utype_personCount = (short) ((person_utype << 15) + personCount);
	}

	protected int getBody_Length()
	{
		return 28;
	}

	public long getContactId()
	{
		return contactId;
	}

	public long getDeptId()
	{
		return deptId;
	}

	public short getEntCount()
	{
		return entCount;
	}

	public short getEntDeptCount()
	{
		return entDeptCount;
	}

	public byte getEntDept_utype()
	{
		return entDept_utype;
	}

	public byte getEnt_utype()
	{
		return ent_utype;
	}

	public String getMobile()
	{
		return mobile;
	}

	public short getPersonCount()
	{
		return personCount;
	}

	public short getPersonGroupCount()
	{
		return personGroupCount;
	}

	public byte getPersonGroup_utype()
	{
		return personGroup_utype;
	}

	public byte getPerson_utype()
	{
		return person_utype;
	}

	public long getToken()
	{
		return token;
	}

	/**
	 * Reads the token and then the four words from offset 0. analyzeField must follow the last
	 * word so all four splits are current.
	 */
	protected void readBody(byte[] buffer)
	{
		OffSet off = new OffSet(0);

		token = NetBits.getLong(buffer, off);
		utype_entDeptCount = NetBits.getShort(buffer, off);
		utype_entCount = NetBits.getShort(buffer, off);
		utype_personGroupCount = NetBits.getShort(buffer, off);
		utype_personCount = NetBits.getShort(buffer, off);

		this.analyzeField();

	}

	public void setContactId(long contactId)
	{
		this.contactId = contactId;
	}

	public void setDeptId(long deptId)
	{
		this.deptId = deptId;
	}

	/**
	 * Changes only the split count; the packed word is rebuilt in writeBody.
	 */
	public void setEntCount(short entCount)
	{
		this.entCount = entCount;
	}

	public void setEntDeptCount(short entDeptCount)
	{
		this.entDeptCount = entDeptCount;
	}

	public void setEntDept_utype(byte entDept_utype)
	{
		this.entDept_utype = entDept_utype;
	}

	public void setEnt_utype(byte ent_utype)
	{
		this.ent_utype = ent_utype;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public void setPersonCount(short personCount)
	{
		this.personCount = personCount;
	}

	public void setPersonGroupCount(short personGroupCount)
	{
		this.personGroupCount = personGroupCount;
	}

	public void setPersonGroup_utype(byte personGroup_utype)
	{
		this.personGroup_utype = personGroup_utype;
	}

	public void setPerson_utype(byte person_utype)
	{
		this.person_utype = person_utype;
	}

	public void setToken(long token)
	{
		this.token = token;
	}

	/**
	 * Shows the packed words in hex beside their split parts. The packed values are those of the
	 * last read or write, so they can lag behind setter calls.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");

		sb.append("token=").append(token).append(";");
		sb.append("deptId=").append(deptId).append(";");

		sb.append("utype_entDeptCount=0x").append(NetBits.shortToHexString(utype_entDeptCount)).append(";");
		sb.append("utype_entCount=0x").append(NetBits.shortToHexString(utype_entCount)).append(";");
		sb.append("utype_personGroupCount=0x").append(NetBits.shortToHexString(utype_personGroupCount)).append(";");
		sb.append("utype_personCount=0x").append(NetBits.shortToHexString(utype_personCount)).append(";");

		sb.append("(");
		sb.append("entDeptCount=").append(entDeptCount).append(";");
		sb.append("entDept_utype=").append(entDept_utype).append(";");

		sb.append("entCount=").append(entCount).append(";");
		sb.append("ent_utype=").append(ent_utype).append(";");

		sb.append("personGroupCount=").append(personGroupCount).append(";");
		sb.append("personGroup_utype=").append(personGroup_utype).append(";");

		sb.append("personCount=").append(personCount).append(";");
		sb.append("person_utype=").append(person_utype).append(";");
		sb.append(")");

		sb.append("]");

		return sb.toString();
	}

	/**
	 * buildField runs before the buffer is filled so that split-field setters reach the bytes. The
	 * token goes first at offset 0, followed by the four words.
	 */
	@Override
	protected byte[] writeBody()
	{
		this.buildField();

		byte[] buffer = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putLong(buffer, off, token);

		NetBits.putShort(buffer, off, utype_entDeptCount);
		NetBits.putShort(buffer, off, utype_entCount);
		NetBits.putShort(buffer, off, utype_personGroupCount);
		NetBits.putShort(buffer, off, utype_personCount);
		return buffer;
	}

}
