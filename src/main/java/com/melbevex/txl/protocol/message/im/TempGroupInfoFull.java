package com.melbevex.txl.protocol.message.im;

import java.util.List;

/**
 * One discussion group in TempGroupInfoFullRsp (33085). A groupId holding "_" marks a group.
 */
public class TempGroupInfoFull {
	private String groupId;
	private String groupName;
	private int managerId;
	private List<Integer> memberList;

	public String getGroupId() {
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
}
