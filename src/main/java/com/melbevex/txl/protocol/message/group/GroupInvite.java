package com.melbevex.txl.protocol.message.group;

/**
 * Plain holder for one group invitation: group id, group name, manager id and send time.
 * GroupInviteReq carries a list of these. No encoding is defined here.
 */
public class GroupInvite{

	private long groupId;
	private String groupName;
	private int managerId;
	private String sendTime;

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getManagerId() {
		return managerId;
	}


	public String getSendTime() {
		return sendTime;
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

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
