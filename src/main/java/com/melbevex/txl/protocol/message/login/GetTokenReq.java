/*
 * Holds an enterprise id and a mobile number but encodes only the mobile. writeBody puts it in a
 * 16-byte field at offset 0, and readBody reads it back from there. entId is reached only through
 * its accessors and is not part of this body.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetTokenReq extends MessageBody {

	/** 企业ID
	 */
	private long entId;

	/**
	 * 手机号码
	 */
	private String mobile;

	/**获取企业id
	 */
	public long getEntId() {
		return entId;
	}

	/** 手机号码；
	 * @return
	 */
	public String getMobile() {
		return mobile;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length() {
		// The 16 is the width of the single mobile field. GetServerUrlNewReq inherits this size
		// unchanged.
		return 16;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data) {
		mobile = NetBits.getString(data, new OffSet(0), 16);
	}

	/** 设置企业id
	 */
	public void setEntId(long entId) {
		this.entId = entId;
	}

	/**
	 * @param mobile 设置手机号
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
	 */
	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];
		// entId is not written, so a receiver decoding this body gets only the mobile.
		NetBits.putString(data, new OffSet(0), mobile, 16);
		return data;
	}

}
