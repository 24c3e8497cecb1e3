package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;

/** Ent info.
 */
public class EntInfoRsp extends MessageBody {
	/**
	 * Enterprise properties held by this response. entCode, entName, entContactCustomAttr and
	 * entLogo are reached only through the accessors below.
	 */
	private String entCode;
	private String entName;
	private String entContactCustomAttr;
	/**
	 * No accessor reads or writes this field. Only toString uses it, and nothing in this class
	 * assigns it, so it prints as its default 0.
	 */
	private short logoLength_s;
	private String entLogo;

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length() {
		return 0;
	}

	/**
	 * @return the entCode
	 */
	public String getEntCode() {
		return entCode;
	}

	/**
	 * @return the entContactCustomAttr
	 */
	public String getEntContactCustomAttr() {
		return entContactCustomAttr;
	}

	/**
	 * @return the entLogo
	 */
	public String getEntLogo() {
		return entLogo;
	}

	/**
	 * @return the entName
	 */
	public String getEntName() {
		return entName;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data) {

	}

	/**
	 * @param entCode
	 *            the entCode to set
	 */
	public void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	/**
	 * @param entContactCustomAttr
	 *            the entContactCustomAttr to set
	 */
	public void setEntContactCustomAttr(String entContactCustomAttr) {
		this.entContactCustomAttr = entContactCustomAttr;
	}

	/**
	 * @param entLogo
	 *            the entLogo to set
	 */
	public void setEntLogo(String entLogo) {
		this.entLogo = entLogo;
	}

	/**
	 * @param entName
	 *            the entName to set
	 */
	public void setEntName(String entName) {
		this.entName = entName;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// The output lists the code, name, custom attribute and logo length. It does not include
		// the entLogo string.
		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("entCode=").append(entCode).append(";");
		buffer.append("entName=").append(entName).append(";");
		buffer.append("entContactCustomAttr=").append(entContactCustomAttr)
				.append(";");
		buffer.append("logoLength_s=").append(logoLength_s).append(";");
		buffer.append(")").append("]");
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
	 */
	@Override
	protected byte[] writeBody() {
		return null;
	}

}
