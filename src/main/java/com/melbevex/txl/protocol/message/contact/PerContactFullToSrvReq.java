/*
 * Holds a list of PersonalContactFull records for a full upload request through its getter and
 * setter. The body methods produce and read nothing: writeBody returns null, readBody ignores its
 * data and the length is 0.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.List;

/**
 * 用户个人通讯录全量上传请求协议
 */
public class PerContactFullToSrvReq extends MessageBody
{
	public PerContactFullToSrvReq() 
	{
		
	}
	
	private List<PersonalContactFull> personalContactList;
	
	@Override
	protected byte[] writeBody(){
		return null;
	}
	
	@Override
	protected void readBody(byte[] data){
		
	}
	
	@Override
	protected int getBody_Length(){
		return 0;
	}
	
	@Override
	public String toString(){
		return "";
	}
	public List<PersonalContactFull> getPersonalContactList() {
		return personalContactList;
	}
	
	public void setPersonalContactList(List<PersonalContactFull> personalContactList) {
		this.personalContactList = personalContactList;
	}
}
