/*
 * Request holder for creating a new group. It carries seq, token, the group name and the member
 * account ids on top of GroupBase. No byte encoding is defined here.
 */
package com.melbevex.txl.protocol.message.group;

// 创建新群申请
public class GroupCreateReq extends GroupBase {
	private int seq;			//sequence number 用来关联请求与响应
	private int token;			//客户端验证标识
	private String groupName;	//群名称
	private int[] members;		//群组成员账号

	public GroupCreateReq(int nodeId) {
		super(nodeId);
	}

	public String getGroupName() {
		return groupName;
	}

	public int[] getMembers() {
		return members;
	}

	public int getSeq() {
		return seq;
	}

	public int getToken() {
		return token;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setMembers(int[] members) {
		// Stores the caller's array itself, so later changes to that array show up here.
		this.members = members;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}
}
