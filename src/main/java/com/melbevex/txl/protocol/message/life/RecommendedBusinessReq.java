/*
 * Asks for recommended merchants in one category, sending only the short category id as a fixed
 * 2-byte body that readBody decodes from offset 0 and writeBody encodes.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 获取推荐商家
 *
 */
public class RecommendedBusinessReq extends MessageBody {
	/** 分类id*/
	private short categoryId;

	public RecommendedBusinessReq() {
	}

	@Override
	protected int getBody_Length() {
		// Width of the single short categoryId; writeBody allocates exactly this many bytes, so
		// adding a field means changing this value too.
		return 2;
	}

	public short getCategoryId() {
		return categoryId;
	}

	@Override
	protected void readBody(byte[] data) {
		this.categoryId = NetBits.getShort(data, new OffSet(0));
	}

	public void setCategoryId(short categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("categoryId=").append(categoryId).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(data, offSet, this.categoryId);
		return data;
	}
}
