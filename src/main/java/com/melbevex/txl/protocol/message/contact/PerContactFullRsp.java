/*
 * Encodes and decodes a full personal-contact reply: an 8-byte dataVersion, a 2-byte count, then
 * each PersonalContactFull record's bytes back to back. writeBody sizes its buffer with
 * getBody_Length and takes count from the list; readBody moves one shared OffSet through the
 * header and then through each record's own readBody. writeBody, toString, getCount and
 * getBody_Length all read the list, so it must be set first.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人通讯录全量回复协议
 */
public class PerContactFullRsp extends MessageBody
{
	public PerContactFullRsp() 
	{
		
	}
	
	private long dataVersion;
	
	private short count;
	
	private List<PersonalContactFull> personalContactList;
	
	@Override
	protected byte[] writeBody(){
		// The short cast needs the list to stay within 32767 entries for count to hold its size.
		count = (short)personalContactList.size();
		int len = getBody_Length();
		byte[] data = new byte[len];
		OffSet offset = new OffSet(0);
		NetBits.putLong(data, offset, dataVersion);
		NetBits.putShort(data, offset, count);
		for (int i = 0; i < count; i++) {
			// Each record encodes itself, and putBytes appends its bytes at the shared offset so
			// the next record follows directly.
			byte[] temp = personalContactList.get(i).writeBody();
			NetBits.putBytes(data, offset, temp);
		}
		return data;
	}
	
	@Override
	protected void readBody(byte[] data){
		OffSet offset = new OffSet(0);
		dataVersion = NetBits.getLong(data, offset);
		count = NetBits.getShort(data, offset);
		personalContactList = new ArrayList<PersonalContactFull>();
		// The count read from the buffer decides how many records are parsed, and each
		// PersonalContactFull takes its own bytes from the shared offset.
		for (int i = 0; i < count; i++) {
			PersonalContactFull personalContactFull = new PersonalContactFull();
			personalContactFull.readBody(data, offset);
			personalContactList.add(personalContactFull);
		}
	}
	
	@Override
	protected int getBody_Length(){
		int len = 0;
		for (int i = 0; i < personalContactList.size(); i++) {
			PersonalContactFull personalContactFull = personalContactList.get(i);
			len += personalContactFull.getData_Length();
		}
		// 10 covers the 8-byte dataVersion and the 2-byte count.
		len += 10;
		return len;
	}
	
	@Override
	public String toString(){
		count = (short)personalContactList.size();
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("dataVersion=").append(dataVersion).append(";");
		buffer.append("count=").append(count).append(";");
		buffer.append("List=");
		for (int i = 0; i < count; i++) {
			buffer.append(personalContactList.get(i).toString());
		}
		buffer.append("]");
		return buffer.toString();
	}
	public long getDataVersion() {
		return dataVersion;
	}
	
	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}
	/**
	 * Derived from the list size, not from the count field.
	 */
	public short getCount() {
		return (short)personalContactList.size();
	}
	public List<PersonalContactFull> getPersonalContactList() {
		return personalContactList;
	}
	
	public void setPersonalContactList(List<PersonalContactFull> personalContactList) {
		this.personalContactList = personalContactList;
		this.count = (short)personalContactList.size();
	}
	
	/**
	 * Changes only the field; writeBody and toString overwrite it with the list size.
	 */
	public void setCount(short count) {
		this.count = count;
	}
}
