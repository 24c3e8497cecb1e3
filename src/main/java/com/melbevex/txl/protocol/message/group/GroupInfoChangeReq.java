/*
 * Request holder for changing a group's details. It carries seq, token, the group id, a type code,
 * a new group name and the target member account ids on top of GroupBase. It does no encoding of
 * its own.
 */
package com.melbevex.txl.protocol.message.group;

public class GroupInfoChangeReq extends GroupBase {
	private int seq;			//sequence number 用来关联请求与响应
	private int token;			//客户端验证标识
	private long groupId;
	private int type;			//类别
	private String groupName;	//新群名
	private int[] targetId;		//更改成员账号

	public GroupInfoChangeReq(int nodeId) {
		super(nodeId);
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getSeq() {
		return seq;
	}

	public int[] getTargetId() {
		return targetId;
	}

	public int getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setTargetId(int[] targetId) {
		// Keeps a reference to the caller's array; the array is not copied.
		this.targetId = targetId;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

}
