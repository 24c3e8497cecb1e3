/*
 * Full description of one group and its byte layout: id, name, manager id, creation time, member
 * count and member ids. The id is 4 bytes on the wire but a long in memory. groupId_i is the
 * scratch int that readBody and writeBody convert through NetBits. The count field drives both the
 * length and the member loop, so it must match memberList.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfoFull implements MessageConstant, Serializable {
	private static final long serialVersionUID = 8130395039960555334L;
	// 群组ID
	private int groupId_i;
	private long groupId;
	// 群组名称
	private String groupName;
	// 群主ID
	private int managerId;
	// 创建时间
	private String createTime;// 14b
	// 群成员数量
	private int count;
	// 群成员数组
	private List<Integer> memberList = new ArrayList<Integer>();

	public int getCount() {
		return count;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * With a member count of 3, this gives 4 + name length + 4 + 14 + 4 + 12, that is 38 plus the
	 * name part.
	 */
	public int getData_Length() {
		return 4 +					// group_id
				NetBits.getUnfixedStringLen(groupName, 100) +	// group_name
				4 +	// manager_id
				14 +// createtime
				4 +	// count
				count * 4;// members
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getManagerId() {
		return managerId;
	}

	public List<Integer> getMemberList() {
		return memberList;
	}

	public void readBody(byte[] b, OffSet offS) {
		groupId_i = NetBits.getInt(b, offS);
		groupName = NetBits.getString_MaxLen(b, offS, 100,
				(byte) 0);
		managerId = NetBits.getInt(b, offS);
		createTime = NetBits.getString(b, offS, 14);
		count = NetBits.getInt(b, offS);
		memberList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			memberList.add(NetBits.getInt(b, offS));
		}
		// The id is converted only after the whole body is read. groupId_i keeps the raw wire int.
		groupId = NetBits.toUnsignedLong(groupId_i);
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public void setMemberList(List<Integer> memberList) {
		this.memberList = memberList;
		// Keeps count equal to the list size. A null list gives 0.
		this.count = memberList == null ? 0 : memberList.size();
	}

	public byte[] writeBody() {

		// The long id is narrowed back to the 4-byte form before the buffer is filled.
		groupId_i = NetBits.toSignedInt(groupId);

		OffSet offS = new OffSet(0);
		byte[] b = new byte[getData_Length()];
		NetBits.putInt(b, offS, groupId_i);
		NetBits.putString_MaxLen(b, offS, groupName, 100,
				(byte) 0);
		NetBits.putInt(b, offS, managerId);
		NetBits.putString(b, offS, createTime, 14);
		NetBits.putInt(b, offS, count);
		// Loops over count, not the list size, so the list needs at least count entries.
		for (int i = 0; i < count; i++) {
			NetBits.putInt(b, offS, memberList.get(i));
		}
		return b;
	}
}
