package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.tool.Url;

import java.util.List;

/**
 * Holds contactId, msgToken and a list of Url entries. The list reference given to setUrlList is
 * stored and returned as is, and stays null until set.
 */
public class GetServerUrlNewRsp extends MessageBody {
	/** contactId
	 */
	private int contactId;
	/**获得token
	 */
	private int msgToken;

	/** url list.
	 */
	private List<Url> urlList;

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length() {
		return 0;
	}

	/**
	 * @return the contactId
	 */
	public int getContactId() {
		return contactId;
	}
	
	/** Returns msgToken
	 * @return
	 */
	public int getMsgToken() {
		return msgToken;
	}

	/**
	 * @return the urlList
	 */
	public List<Url> getUrlList() {
		return urlList;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data) {

	}

	/**
	 * @param contactId
	 *            the contactId to set
	 */
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	
	/** Set msgToken
	 * @param msgToken
	 */
	public void setMsgToken(int msgToken) {
		this.msgToken = msgToken;
	}
	
	/**
	 * @param urlList
	 *            the urlList to set
	 */
	public void setUrlList(List<Url> urlList) {
		this.urlList = urlList;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
	 */
	@Override
	protected byte[] writeBody() {
		return null;
	}

}
