/*
 * Carries a list of department IDs and a list of contact IDs for an extended-contact-details
 * request. The body methods encode and decode nothing: writeBody returns null, readBody ignores
 * its data, the length is 0 and toString is empty.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户企业通讯录扩展详细信息请求
 */
public class NewEntContactExtReq extends MessageBody
{
	public NewEntContactExtReq() 
	{
		
	}
	
	/**
	 * Both lists start empty rather than null, so the getters can be used before any setter is
	 * called.
	 */
	private List<Long> deptIds = new ArrayList<Long>();
    private List<Long> contactIds = new ArrayList<Long>();
	
	@Override
	protected byte[] writeBody() {
		return null;
	}
	
	@Override
	protected void readBody(byte[] data){
		
	}
	
	@Override
	public String toString()
	{
		return "";
	}
	public List<Long> getContactIds() {
		return contactIds;
	}
	public List<Long> getDeptIds() {
		return deptIds;
	}
	
	public void setContactIds(List<Long> contactIds) {
		this.contactIds = contactIds;
	}
	public void setDeptIds(List<Long> deptIds) {
		this.deptIds = deptIds;
	}

	@Override
	protected int getBody_Length()
	{
		return 0;
	}
}
