/*
 * Request for one group's full details. Its body is only the 8-byte group id, read from offset 0
 * and written into a buffer of exactly that size.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

// 获取群组详细信息请求
public class GroupInfoFullReq extends MessageBody {
	private long groupId;

	@Override
	public int getBody_Length() {
		// Fixed size: the single long group id.
		return 8;
	}

	public long getGroupId() {
		return groupId;
	}

	@Override
	public void readBody(byte[] b) {
		OffSet offS = new OffSet(0);
		groupId = NetBits.getLong(b, offS);

	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	@Override
	public byte[] writeBody() {
		OffSet offS = new OffSet(0);
		byte[] b = new byte[getBody_Length()];
		NetBits.putLong(b, offS, groupId);
		return b;
	}
}
