/*
 * Offline chat message list body: a short count followed by that many ImEntOffLineMsg records
 * packed back to back. readBody threads one OffSet through every record so each starts where the
 * previous one ended. writeBody sets count from the list, sizes the array from the records' own
 * lengths and copies each record's bytes in order.
 */
package com.melbevex.txl.protocol.message.offline;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线聊天消息的body
 * 
 */
public class ImEntOffLineMsgGetRsp   extends MessageBody {
	
	private short count;
	private List<ImEntOffLineMsg> imEntOffLineMsgList;
	
	@Override
	protected int getBody_Length() {		
		// Two bytes for the count, then each record's getData_Length; for two records of 40 and 60
		// bytes the body is 2 + 40 + 60 = 102.
		int len =2;
		for (int i =0;i< imEntOffLineMsgList.size();i++) { 
			len+=imEntOffLineMsgList.get(i).getData_Length();
		}
		return len ;
	}
	public short getCount() {
		return count;
	}
	public List<ImEntOffLineMsg> getImEntOffLineMsgList() {
		return imEntOffLineMsgList;
	}
	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.count = NetBits.getShort(data, offSet);
		this.imEntOffLineMsgList = new ArrayList<ImEntOffLineMsg>();
		for (int i = 0; i < count; i++) {
			ImEntOffLineMsg  imEntOffLineMsg = new ImEntOffLineMsg();
			imEntOffLineMsg.readBody(data,offSet);
			imEntOffLineMsgList.add(imEntOffLineMsg); 
		}
	}
	public void setCount(short count) {
		this.count = count;
	}

	public void setImEntOffLineMsgList(List<ImEntOffLineMsg> imEntOffLineMsgList) {
		this.imEntOffLineMsgList = imEntOffLineMsgList;
	}
	@Override
	public String toString() {
		// count is refreshed from the list size, so the printed count and the loop follow the list
		// even after setCount.
		this.count = (short) this.imEntOffLineMsgList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("count=").append(this.count).append(";").append("imEntOffLineMsgList=");
		for (int i = 0; i < count; i++) {
			ImEntOffLineMsg  imEntOffLineMsg =	imEntOffLineMsgList.get(i);
			sb.append(imEntOffLineMsg.toString());
		} 
		sb.append("]"); 
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Taking count from the list keeps the written count equal to the number of records that
		// follow, whatever value setCount held.
		this.count = (short) this.imEntOffLineMsgList.size();
		byte data [] =new byte[this.getBody_Length()];
		OffSet offSet =new OffSet(0);
		NetBits.putShort(data, offSet, this.count);
		for (int i = 0; i < count; i++) {
			ImEntOffLineMsg  imEntOffLineMsg =	imEntOffLineMsgList.get(i);
			NetBits.putBytes(data, offSet, imEntOffLineMsg.writeBody());
		}
		return data;
	} 
}
