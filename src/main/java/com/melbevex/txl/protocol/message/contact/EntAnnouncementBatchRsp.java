/*
 * Response body holding a list of batch announcement records, encoded as a short count followed by
 * each record's bytes in list order. writeBody sizes the buffer from getBody_Length and then
 * copies each record's own writeBody output in. readBody reverses this: it reads the count and
 * lets each record consume its fields from the shared OffSet. The list, not the count field,
 * decides what is sent, since writeBody and toString recompute the count from its size.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntAnnouncementBatchRsp extends MessageBody {

	private short count;// 通知个数
	private List<EntAnnouncementBatch> entAnnouncementList;

	/**
	 * Two bytes for the count plus the size of each record, so an empty list gives 2. The list
	 * must be set first, or size() throws a NullPointerException.
	 */
	protected int getBody_Length() {
		int len = 0;
		for (int i = 0; i < this.entAnnouncementList.size(); i++) {
			len += this.entAnnouncementList.get(i).getData_Length();

		}
		len = len + 2;
		return len;
	}

	public short getCount() {
		return (short) this.entAnnouncementList.size();
	}

	public List<EntAnnouncementBatch> getEntAnnouncementList() {
		return entAnnouncementList;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);

		this.count = NetBits.getShort(body, offset);
		this.entAnnouncementList = new ArrayList<EntAnnouncementBatch>();
		for (int i = 0; i < count; i++) {
			EntAnnouncementBatch ent = new EntAnnouncementBatch();
			ent.readBody(body, offset);
			this.entAnnouncementList.add(ent);

		}
	}

	/**
	 * writeBody and toString reset count from the list size, so a value set here doesn't reach the
	 * encoded body.
	 */
	public void setCount(short count) {
		this.count = count;
	}

	public void setEntAnnouncementList(List<EntAnnouncementBatch> entAnnouncementList) {
		this.entAnnouncementList = entAnnouncementList;
		this.count = (short) entAnnouncementList.size();
	}

	public String toString() {
		this.count = (short) this.entAnnouncementList.size();
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("count=").append(this.count).append(";");
		buffer.append("entAnnouncementList=");
		for (int i = 0; i < this.count; i++) {
			buffer.append(this.entAnnouncementList.get(i).toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	protected byte[] writeBody() {
		this.count = (short) this.entAnnouncementList.size();

		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putShort(body, offset, this.count);
		for (int i = 0; i < this.count; i++) {
			byte[] ch = entAnnouncementList.get(i).writeBody();
			NetBits.putBytes(body, offset, ch);

		}
		return body;
	}
}
