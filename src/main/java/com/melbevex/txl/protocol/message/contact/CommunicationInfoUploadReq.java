/*
 * Request body that holds a list of CommunicationInfoUpload records; its length is the sum of the
 * records' sizes plus 2 bytes.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.List;

/** 联系人通讯次数信息上传 */
public class CommunicationInfoUploadReq extends MessageBody {
	
	private List<CommunicationInfoUpload> communicationInfoUploadList;

	protected int getBody_Length(){
		int len=0;
		// The list must be set first, because this method and getCount both dereference it; for
		// example, three records give 3 × 72 + 2 = 218.
		for(int i = 0; i < this.communicationInfoUploadList.size(); i++){
			len = len + this.communicationInfoUploadList.get(i).getData_Length();
		}
		return len+2;
	}
	
	/** 通讯次数列表 */
	public List<CommunicationInfoUpload> getCommunicationInfoUploadList() {
		return communicationInfoUploadList;
	}
	
	/** 通讯次数列表长度 */
	public short getCount() {
		// The cast keeps only the low 16 bits of the list size.
		return (short) communicationInfoUploadList.size();
	}
	
	protected void readBody(byte[] data ){
	}

	/** 通讯次数列表 */
	public void setCommunicationInfoUploadList(
			List<CommunicationInfoUpload> communicationInfoUploadList) {
		this.communicationInfoUploadList = communicationInfoUploadList;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	protected byte[] writeBody(){
		return null;
	}

}
