/*
 * Holds a restore reply for a personal contact book: a data version and the full list of restored
 * contacts as PersonalContactFull records. Values enter only through the setters, as readBody does
 * not touch either field, and getBody_Length reports a zero-length body.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.List;

/**
 * 
 * [功能说明]个人通讯录恢复备份通讯录响应消息体
 */
public class PerRestoreContactRsp extends MessageBody {
	/**
	 * 数据版本号
	 */
	private long dataVersion;
	
	/**
	 * 个人全量通讯录列表
	 */
	private List<PersonalContactFull> personalContactList;
	
	@Override
	protected int getBody_Length() {
		return 0;
	}

	/**
	 * @return the dataVersion
	 */
	public long getDataVersion() {
		return dataVersion;
	}

	/**
	 * @return 个人全量通讯录列表
	 */
	public List<PersonalContactFull> getPersonalContactList() {
		// Returns the stored list reference, so callers share it with this object.
		return personalContactList;
	}

	@Override
	protected void readBody(byte[] data) {
		
	}

	/**
	 * @param dataVersion 数据版本号
	 */
	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	/**
	 * @param personalContactList 个人全量通讯录列表
	 */
	public void setPersonalContactList(List<PersonalContactFull> personalContactList) {
		this.personalContactList = personalContactList;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {

		return null;
	}
}
