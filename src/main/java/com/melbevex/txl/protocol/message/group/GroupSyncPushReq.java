/*
 * Push holder that syncs a group's state: seq, group id, name, manager id, creation time and
 * member ids, on top of GroupBase. The member array is stored by reference. No byte encoding is
 * defined here.
 */
package com.melbevex.txl.protocol.message.group;

// 群信息同步推送
public class GroupSyncPushReq extends GroupBase {

	private int seq;
	private long groupId;
	private String groupName;
	private int managerId;
	private String createTime;
	private int[] members;
	
	public GroupSyncPushReq(int nodeId) {
		super(nodeId);
	}
	public String getCreateTime() {
		return createTime;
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
	public int[] getMembers() {
		return members;
	}
	public int getSeq() {
		return seq;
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
	public void setMembers(int[] members) {
		this.members = members;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
}
