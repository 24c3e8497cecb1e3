/*
 * Encodes and decodes a response that carries a list of BusCategory records behind a 2-byte count.
 * readBody reads the count, then decodes that many categories through one shared OffSet, so each
 * starts where the previous one ended. writeBody refreshes the count from the list, sizes the
 * buffer with getBody_Length, writes the count and appends each item's own writeBody bytes.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class BusCategoryRsp extends MessageBody {
	private short count;// 2 商家类别数量
	private List<BusCategory> busCategoryList;// 商家类别列表

	public BusCategoryRsp() {
		super();
	}

	@Override
	protected int getBody_Length() {
		int len = 0;
		for (int i = 0; i < this.busCategoryList.size(); i++) {
			len += busCategoryList.get(i).getData_Length();
		}
		len += 2;
		return len;
	}

	public List<BusCategory> getBusCategoryList() {
		return busCategoryList;
	}

	public short getCount() {
		// Derived from the list, not from the stored count field, so it reflects items added after
		// setCount or readBody.
		return (short) this.busCategoryList.size();
	}

	@Override
	protected void readBody(byte[] bytes) {
		int offset = 0;
		OffSet off = new OffSet(offset);
		this.count = NetBits.getShort(bytes, off);
		this.busCategoryList = new ArrayList<BusCategory>();
		// Runs as many times as the count on the wire says; a count of zero leaves an empty,
		// non-null list.
		for (int i = 0; i < this.count; i++) {
			BusCategory category = new BusCategory();
			category.readBody(bytes, off);
			this.busCategoryList.add(category);
		}
	}

	public void setBusCategoryList(List<BusCategory> busCategoryList) {
		this.busCategoryList = busCategoryList;
		this.count = (short) busCategoryList.size();
	}

	public void setCount(short count) {
		this.count = count;
	}

	public String toString() {
		this.count = (short) this.busCategoryList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(this.count).append(";");
		sb.append("busCategoryList=");
		for (int i = 0; i < this.count; i++) {
			sb.append(this.busCategoryList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Taking the count from the list keeps the header equal to the number of items appended
		// below.
		this.count = (short) this.busCategoryList.size();
		byte[] bytes = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putShort(bytes, off, this.count);
		for (int i = 0; i < this.count; i++) {
			byte[] itemBytes = this.busCategoryList.get(i).writeBody();
			NetBits.putBytes(bytes, off, itemBytes);
		}
		return bytes;
	}

}
