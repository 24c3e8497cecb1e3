package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import java.util.List;

/** Ent list.
 */
public class GetEntListRsp extends MessageBody {
	/**
	 * The setter stores the caller's list reference and the getter returns that same reference, so
	 * changes through either are shared. The field is null until set.
	 */
	private List<EntInfo> entInfoList;

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length() {
		return 0;
	}

	/**
	 * @return the entInfoList
	 */
	public List<EntInfo> getEntInfoList() {
		return entInfoList;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data) {

	}

	/**
	 * @param entInfoList
	 *            the entInfoList to set
	 */
	public void setEntInfoList(List<EntInfo> entInfoList) {
		this.entInfoList = entInfoList;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#toString()
	 */
	@Override
	public String toString() {
		// This always returns an empty string.
		StringBuffer buffer = new StringBuffer();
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
