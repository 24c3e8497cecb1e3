package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * Login result body of 64 bytes. It holds token (8), password (32), entId_i (4), userId (8) and
 * four packed 2-byte count fields (8). These take 60 bytes, so the last 4 stay zero on write and
 * are not read. deptId, contactId, userName and mobile never go on the wire.
 */
public class LoginDynamicRsp extends MessageBody {

	/**  Entprise department count.
	 */
	private short        entDeptCount         = 0;

	/**  Enterprise count.
	 */
	private short        entCount             = 0;

	/**  Personal group count.
	 */
	private short        personGroupCount     = 0;

	/**  The personal contact count.
	 */
	private short        personCount          = 0;

	/**  Update type flag of the enterprise departments (top bit of utype_entDeptCount).
	 */
	private byte         entDept_utype        = 0;

	/**  Update type flag of the enterprises (top bit of utype_entCount).
	 */
	private byte         ent_utype            = 0;

	/**  Update type flag of the personal groups (top bit of utype_personGroupCount).
	 */
	private byte         personGroup_utype    = 0;

	/**  Update type flag of the personal contacts (top bit of utype_personCount).
	 */
	private byte         person_utype         = 0;

	/**  Token;
	 * */
	private long         token;

	/**  Password.
	 */
	private String       password;

	/** Enterprise ID as a signed int on the wire.
	 * */
	private int          entId_i;

	/* Unsigned value of entId_i. */
	private long         entId;

	/**  User ID.
	 */
	private long         userId;

	/** Packed fields: the top bit is the update type, the lower 15 bits the count.
	 * @see #entDeptCount
	 * @see #entDept_utype
	 */
	private short        utype_entDeptCount;

	/** @see #entCount
	 * @see #ent_utype
	 */
	private short        utype_entCount;

	private short        utype_personGroupCount;

	private short        utype_personCount;

	private long         deptId;

	private long         contactId;

	private String       userName;

	private String       mobile;

	/**
	 * Splits each packed short into a count (the low 15 bits) and a utype flag (the top bit).
	 * Example: 0x8005 gives count 5 and utype 1, and 0x0005 gives count 5 and utype 0. The short
	 * is sign-extended to int before the shift, so the & 0X01 is needed: without it a set top bit
	 * would yield 0x1FFFF.
	 */
	private void analyzeField(){
		this.entDeptCount = (short) (utype_entDeptCount & 0x7FFF);
		this.entCount = (short) (utype_entCount & 0x7FFF);
		this.personGroupCount = (short) (utype_personGroupCount & 0x7FFF);
		this.personCount = (short) (utype_personCount & 0x7FFF);

		this.entDept_utype = (byte) (utype_entDeptCount >>> 15 & 0X01);
		this.ent_utype = (byte) (utype_entCount >>> 15 & 0X01);
		this.personGroup_utype = (byte) (utype_personGroupCount >>> 15 & 0X01);
		this.person_utype = (byte) (utype_personCount >>> 15 & 0X01);

	}

	/**
	 * Inverse of analyzeField. Counts must stay within 0..32767 and utype within 0..1. Otherwise
	 * the sum runs into the flag bit or past 16 bits, and the short cast silently drops the
	 * excess. Example: utype 1 with count 5 gives 32773, which casts to 0x8005.
	 */
	private void buildField(){
		utype_entDeptCount = (short) ((entDept_utype << 15) + entDeptCount);
		utype_entCount = (short) ((ent_utype << 15) + entCount);
		utype_personGroupCount = (short) ((personGroup_utype << 15) + personGroupCount);
		utype_personCount = (short) ((person_utype << 15) + personCount);
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length(){
		return 64;
	}

	/**
	 * @return the contactId
	 */
	public long getContactId(){
		return contactId;
	}

	/**
	 * @return the deptId
	 */
	public long getDeptId(){
		return deptId;
	}

	/**
	 * @return the entCount
	 */
	public short getEntCount(){
		return entCount;
	}

	/**
	 * @return the entDeptCount
	 */
	public short getEntDeptCount(){
		return entDeptCount;
	}

	/**
	 * @return the entDept_utype
	 */
	public byte getEntDept_utype(){
		return entDept_utype;
	}

	/**
	 * @return the entId
	 */
	public long getEntId(){
		return entId;
	}

	/**
	 * @return the ent_utype
	 */
	public byte getEnt_utype(){
		return ent_utype;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile(){
		return mobile;
	}

	/**
	 * @return the password
	 */
	public String getPassword(){
		return password;
	}

	/**
	 * @return the personCount
	 */
	public short getPersonCount(){
		return personCount;
	}

	/**
	 * @return the personGroupCount
	 */
	public short getPersonGroupCount(){
		return personGroupCount;
	}

	/**
	 * @return the personGroup_utype
	 */
	public byte getPersonGroup_utype(){
		return personGroup_utype;
	}

	/**
	 * @return the person_utype
	 */
	public byte getPerson_utype(){
		return person_utype;
	}

	/**
	 * @return the token
	 */
	public long getToken(){
		return token;
	}

	/**
	 * @return the userId
	 */
	public long getUserId(){
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName(){
		return userName;
	}

	/** Read body field from buffer.
	 * @see   com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data){
		OffSet offSet = new OffSet(0);

		// Field order and widths must match writeBody exactly, because the OffSet advances after
		// each read.
		token = NetBits.getLong(data, offSet);
		password = NetBits.getString(data, offSet, 32);
		entId_i = NetBits.getInt(data, offSet);
		userId = NetBits.getLong(data, offSet);
		utype_entDeptCount = NetBits.getShort(data, offSet);
		utype_entCount = NetBits.getShort(data, offSet);
		utype_personGroupCount = NetBits.getShort(data, offSet);
		utype_personCount = NetBits.getShort(data, offSet);

		// entId is derived here from the signed wire value. setEntId and getEntId work on this
		// long, never on entId_i.
		entId = NetBits.toUnsignedLong(entId_i);
		// The split counts and flags are filled only by this call. Before readBody they keep their
		// 0 defaults.
		analyzeField();
	}

	/**
	 * @param contactId
	 *            the contactId to set
	 */
	public void setContactId(long contactId){
		this.contactId = contactId;
	}

	/**
	 * @param deptId
	 *            the deptId to set
	 */
	public void setDeptId(long deptId){
		this.deptId = deptId;
	}

	/**
	 * @param entCount
	 *            the entCount to set
	 */
	public void setEntCount(short entCount){
		this.entCount = entCount;
	}

	/**
	 * @param entDeptCount
	 *            the entDeptCount to set
	 */
	public void setEntDeptCount(short entDeptCount){
		this.entDeptCount = entDeptCount;
	}

	/**
	 * @param entDept_utype
	 *            the entDept_utype to set
	 */
	public void setEntDept_utype(byte entDept_utype){
		this.entDept_utype = entDept_utype;
	}

	/**
	 * @param entId
	 *            the entId to set
	 */
	public void setEntId(long entId){
		this.entId = entId;
	}

	/**
	 * @param ent_utype
	 *            the ent_utype to set
	 */
	public void setEnt_utype(byte ent_utype){
		this.ent_utype = ent_utype;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile){
		this.mobile = mobile;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password){
		this.password = password;
	}

	/**
	 * @param personCount
	 *            the personCount to set
	 */
	public void setPersonCount(short personCount){
		this.personCount = personCount;
	}

	/** 设置personGroupCount
	 * @param personGroupCount
	 */
	public void setPersonGroupCount(short personGroupCount){
		this.personGroupCount = personGroupCount;
	}

	/**
	 * @param personGroup_utype
	 *            the personGroup_utype to set
	 */
	public void setPersonGroup_utype(byte personGroup_utype){
		this.personGroup_utype = personGroup_utype;
	}

	/**
	 * @param person_utype
	 *            the person_utype to set
	 */
	public void setPerson_utype(byte person_utype){
		this.person_utype = person_utype;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(long token){
		this.token = token;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId){
		this.userId = userId;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName){
		this.userName = userName;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#toString()
	 */
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("token=").append(token).append(";");
		buffer.append("password=").append(password).append(";");
		buffer.append("deptId=").append(deptId).append(";");
		buffer.append("entId=").append(entId).append(";");
		buffer.append("userID=").append(userId).append(";");
		// The packed fields print in hex so the flag bit can be checked against the decoded counts
		// below.
		buffer.append(
				"utype_entDeptCount=0x").append(
				NetBits.shortToHexString(utype_entDeptCount)).append(";");
		buffer.append(
				"utype_entCount=0x").append(
				NetBits.shortToHexString(utype_entCount)).append(";");
		buffer.append(
				"utype_personGroupCount=0x").append(
				NetBits.shortToHexString(utype_personGroupCount)).append(";");
		buffer.append(
				"utype_personCount=0x").append(
				NetBits.shortToHexString(utype_personCount)).append(";");
		buffer.append("(");
		buffer.append("entDeptCount=").append(entDeptCount).append(";");
		buffer.append("entDept_utype=").append(entDept_utype).append(";");
		buffer.append("entCount=").append(entCount).append(";");
		buffer.append("ent_utype=").append(ent_utype).append(";");
		buffer.append("personGroupCount=").append(personGroupCount).append(";");
		buffer.append("personGroup_utype=").append(personGroup_utype).append(";");
		buffer.append("personCount=").append(personCount).append(";");
		buffer.append("person_utype=").append(person_utype).append(";");
		buffer.append(")");
		buffer.append("]");
		return buffer.toString();
	}

	/* (non-Javadoc)
	* @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
	*/
	@Override
	protected byte[] writeBody(){
		// The split counts, flags and entId are what callers set. The packed shorts and the signed
		// entId_i are rebuilt from them before writing, so setter values reach the wire.
		entId_i = NetBits.toSignedInt(entId);
		buildField();

		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);

		NetBits.putLong(data, offSet, token);
		// Password occupies a fixed 32 bytes.
		NetBits.putString(data, offSet, password, 32);
		NetBits.putInt(data, offSet, entId_i);
		NetBits.putLong(data, offSet, userId);
		NetBits.putShort(data, offSet, utype_entDeptCount);
		NetBits.putShort(data, offSet, utype_entCount);
		NetBits.putShort(data, offSet, utype_personGroupCount);
		NetBits.putShort(data, offSet, utype_personCount);

		return data;
	}
}
