/*
 * Response body listing user statuses: a 1-byte count followed by each UserStatus encoding in
 * turn. Length, getCount and writeBody work from the list size, with count refreshed from the list
 * before writing or printing. readBody rebuilds the list from the count byte it reads.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class UserStatusRsp extends MessageBody {
	private byte count; // 用户状态个数，1字节
	private List<UserStatus> userStatusList;

	/**
	 * Example: three statuses whose getData_Length are 21, 15 and 30 give 1 + 66 = 67. The list
	 * must be set first; a null list throws NullPointerException.
	 */
	protected int getBody_Length() {
		int len = 0;
		for (int i = 0; i < userStatusList.size(); i++) {
			len += userStatusList.get(i).getData_Length();
		}
		return 1 + len;
	}

	/**
	 * Derived from the list, so setCount alone does not change this value or what writeBody emits.
	 */
	public byte getCount() {
		return (byte) userStatusList.size();
	}

	public List<UserStatus> getUserStatusList() {
		return userStatusList;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		// count is a signed byte, so a wire value above 127 reads as negative and the loop below
		// adds no entries. Each UserStatus shares this OffSet, so entries are decoded in sequence.
		count = NetBits.getByte(body, offset);
		userStatusList = new ArrayList<UserStatus>();
		for (int i = 0; i < count; i++) {
			UserStatus userStatus = new UserStatus();
			userStatus.readBody(body, offset);
			userStatusList.add(userStatus);
		}
	}

	public void setCount(byte count) {
		this.count = count;
	}

	public void setUserStatusList(List<UserStatus> userStatusList) {
		this.userStatusList = userStatusList;
		count = (byte) userStatusList.size();
	}

	public String toString() {
		count = (byte) userStatusList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("count=")
				.append(count).append(";").append("userStatusList=");
		for (int i = 0; i < count; i++) {
			sb.append(userStatusList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody() {
		// The cast keeps only the low 8 bits of the size, so the written count matches the entry
		// loop only while the list holds at most 127 statuses.
		count = (byte) userStatusList.size();
		byte[] result = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putByte(result, offset, count);
		for (int i = 0; i < count; i++) {
			NetBits.putBytes(result, offset, userStatusList.get(i).writeBody());
		}
		return result;
	}
}
