/*
 * Encodes and decodes a status response made of two lists of announcement status records, one for
 * read and one for unread. The layout puts both counts first as shorts, read then unread. These
 * are followed by every read record and then every unread record, each in list order. writeBody
 * and toString recompute both counts from the list sizes, so the lists decide what is sent.
 * readBody rebuilds both lists from the counts found in the body.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

//企业公告状态响应
public class EntAnnouncementStatustRsp extends MessageBody {

	private short readCount;//   	short	用户已读个数
	private List<EntAnnouncementStatust> entAnnouncementReadList;//用户已读list
	private short unReadcount;//      	short	用户未读个数
	private List<EntAnnouncementStatust> entAnnouncementUnreadList;//用户未读list

	/**
	 * The 4 covers the two short counts, and each record adds its own getData_Length, so with both
	 * lists empty the body is 4 bytes. Both lists must be non-null, since size() is called on
	 * each.
	 */
	protected int getBody_Length() {
		int lenRead = 0;
		int lenUnRead = 0;
		for (int i = 0; i < this.entAnnouncementReadList.size(); i++) {
			lenRead += this.entAnnouncementReadList.get(i).getData_Length();

		}
		for (int i = 0; i < this.entAnnouncementUnreadList.size(); i++) {
			lenUnRead += this.entAnnouncementUnreadList.get(i).getData_Length();

		}
		return  lenRead+4+lenUnRead;
	}


	public List<EntAnnouncementStatust> getEntAnnouncementReadList() {
		return entAnnouncementReadList;
	}
	
	public List<EntAnnouncementStatust> getEntAnnouncementUnreadList() {
		return entAnnouncementUnreadList;
	}


	/**
	 * Reports the list size rather than readCount; after readBody the two agree.
	 */
	public short getReadCount() {
		return (short) this.entAnnouncementReadList.size();
	}
	
	public short getUnReadcount() {
		return (short) this.entAnnouncementUnreadList.size();
	}


	/**
	 * Both counts are read before any record because they sit together at the front. Decoding read
	 * records first and unread second matches writeBody's order; swapping the loops would put each
	 * record in the other list.
	 */
	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		this.readCount = NetBits.getShort(body, offset);
		this.unReadcount = NetBits.getShort(body, offset);
		this.entAnnouncementReadList = new ArrayList<EntAnnouncementStatust>();
		for (int i = 0; i < readCount; i++) {
			EntAnnouncementStatust ent = new EntAnnouncementStatust();
			ent.readBody(body, offset);
			this.entAnnouncementReadList.add(ent);
		}
		this.entAnnouncementUnreadList = new ArrayList<EntAnnouncementStatust>();
		for (int i = 0; i < unReadcount; i++) {
			EntAnnouncementStatust ent = new EntAnnouncementStatust();
			ent.readBody(body, offset);
			this.entAnnouncementUnreadList.add(ent);
		}
	}


	public void setEntAnnouncementReadList(List<EntAnnouncementStatust> entAnnouncementReadList) {
		this.entAnnouncementReadList = entAnnouncementReadList;
		this.readCount = (short) entAnnouncementReadList.size();
	}

	public void setEntAnnouncementUnreadList(List<EntAnnouncementStatust> entAnnouncementUnreadList) {
		this.entAnnouncementUnreadList = entAnnouncementUnreadList;
		this.unReadcount = (short) entAnnouncementUnreadList.size();
	}

	/**
	 * Overwritten by writeBody and toString from the list size, so this value never reaches the
	 * encoded body.
	 */
	public void setReadCount(short readCount) {
		this.readCount = readCount;
	}

	public void setUnReadcount(short unReadcount) {
		this.unReadcount = unReadcount;
	}

	public String toString() {
		this.readCount = (short) this.entAnnouncementReadList.size();
		this.unReadcount = (short) this.entAnnouncementUnreadList.size();
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("readCount=").append(this.readCount).append(";");
		buffer.append("entAnnouncementReadList=");
		for (int i = 0; i < this.readCount; i++) {
			buffer.append(this.entAnnouncementReadList.get(i).toString());
		}
		buffer.append(";");
		buffer.append("unReadcount=").append(this.unReadcount).append(";");
		buffer.append("entAnnouncementUnreadList=");
		for (int i = 0; i < this.unReadcount; i++) {
			buffer.append(this.entAnnouncementUnreadList.get(i).toString());
		}
		buffer.append("]");
		return buffer.toString();
	}


	protected byte[] writeBody() {
		this.readCount = (short) this.entAnnouncementReadList.size();
		this.unReadcount = (short) this.entAnnouncementUnreadList.size();

		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		// Counts are taken straight from the list sizes, matching the fields just reset above.
		NetBits.putShort(body, offset, (short) entAnnouncementReadList.size());
		NetBits.putShort(body, offset, (short) entAnnouncementUnreadList.size());
		for (int i = 0; i < this.readCount; i++) {
			byte[] ch = entAnnouncementReadList.get(i).writeBody();
			NetBits.putBytes(body, offset, ch);
		}
		for (int i = 0; i < this.unReadcount; i++) {
			byte[] ch = entAnnouncementUnreadList.get(i).writeBody();
			NetBits.putBytes(body, offset, ch);
		}
		return body;
	}
}
