/*
 * Wraps a list of NewEntContactExt records as a reply body. getBody_Length adds each record's
 * getData_Length plus two more bytes, so two records of 50 bytes each give 102. The list stays
 * null until it is set, and getBody_Length needs it.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.List;

/**
 * 用户企业通讯录扩展详细信息回复
 */
public class NewEntContactExtRsp extends MessageBody
{
	public NewEntContactExtRsp() 
	{
		
	}
	
	private List<NewEntContactExt> entContactExtList;

	@Override
	protected void readBody(byte[] data){
		
	}
	
	@Override
	protected int getBody_Length(){
		int len = 0;
		for (int i = 0; i < entContactExtList.size(); i++) {
			len += entContactExtList.get(i).getData_Length();
		}
		len += 2;
		return len;
	}
	
	@Override
	protected byte[] writeBody(){
		return null;
	}
	
	@Override
	public String toString(){
		
		return "";
	}
	
	public List<NewEntContactExt> getEntContactExtList() {
		return entContactExtList;
	}
	
	public void setEntContactExtList(List<NewEntContactExt> entContactExtList) {
		this.entContactExtList = entContactExtList;
	}
}
