/*
 * Response body holding a list of EntAnnouncement records, encoded as a short count followed by
 * each record's bytes in list order. writeBody sizes the buffer from getBody_Length and copies
 * each record's writeBody output in. readBody reads the count and has each record consume its own
 * fields from the shared OffSet. The list is the source of truth: getCount returns its size, and
 * writeBody and toString reset count from it.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class EntAnnouncementRsp extends MessageBody {

	private short count;// 通知个数
	private List<EntAnnouncement> entAnnouncementList;

	/**
	 * Two bytes for the count plus each record's getData_Length, so an empty list gives 2. The
	 * list must be non-null, or size() throws a NullPointerException.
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

	public List<EntAnnouncement> getEntAnnouncementList() {
		return entAnnouncementList;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);

		this.count = NetBits.getShort(body, offset);
		this.entAnnouncementList = new ArrayList<EntAnnouncement>();
		for (int i = 0; i < count; i++) {
			EntAnnouncement ent = new EntAnnouncement();
			ent.readBody(body, offset);
			this.entAnnouncementList.add(ent);

		}
	}

	/**
	 * writeBody and toString overwrite count from the list size, so a value set here doesn't reach
	 * the encoded body.
	 */
	public void setCount(short count) {
		this.count = count;
	}

	public void setEntAnnouncementList(List<EntAnnouncement> entAnnouncementList) {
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
