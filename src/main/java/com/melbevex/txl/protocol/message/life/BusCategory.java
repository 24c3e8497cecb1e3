/*
 * Holds one business category record and converts it to and from bytes: readBody decodes the
 * fields in place at a caller-supplied OffSet, getData_Length sizes the encoding, and writeBody
 * allocates exactly that many bytes and writes the same three fields. The order id, version, name
 * is kept by hand in all three methods, so a change in one must be made in the others.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class BusCategory implements MessageConstant, Serializable {
	private static final long serialVersionUID = -7814401593301716130L;
	private short categoryId;// 2 类别Id
	private long dataVersion;// 8 类别下商家版本
	private String categoryName;// 2+<=50商家类别名称

	public BusCategory() {
		super();
	}

	public short getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	/**
	 * Sums 2 bytes for the id, 8 for the version and the name's length as NetBits computes it for
	 * a limit of 50; writeBody sizes its buffer from this total.
	 */
	public int getData_Length() {
		int len = 0;
		len += 2;
		len += 8;
		// 商家类别名称
		len += NetBits.getUnfixedStringLen(categoryName,
				50);

		return len;
	}

	/**
	 * Reads at the caller's OffSet rather than from zero, so a list reader can decode several
	 * categories back to back from one buffer.
	 */
	public void readBody(byte[] bytes, OffSet off) {
		this.categoryId = NetBits.getShort(bytes, off);
		this.dataVersion = NetBits.getLong(bytes, off);
		this.categoryName = NetBits.getString_MaxLen(bytes, off,
				50, (byte) 0);
	}

	public void setCategoryId(short categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("categoryId=").append(this.categoryId).append(";");
		sb.append("dataVersion=").append(this.dataVersion).append(";");
		sb.append("categoryName=").append(this.categoryName).append(";");

		sb.append(")");
		return sb.toString();
	}

	public byte[] writeBody() {
		OffSet off = new OffSet(0);
		byte[] bytes = new byte[this.getData_Length()];
		NetBits.putShort(bytes, off, this.categoryId);
		NetBits.putLong(bytes, off, this.dataVersion);
		// 商家类别名称
		NetBits.putString_MaxLen(bytes, off, this.categoryName,
				50, (byte) 0);
		return bytes;
	}

}
