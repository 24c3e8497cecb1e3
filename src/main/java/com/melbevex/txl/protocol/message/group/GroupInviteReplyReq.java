package com.melbevex.txl.protocol.message.group;

/**
 * Reply to a group invitation. It carries token, seq, a result and the group id on top of
 * GroupBase. There is no byte encoding here.
 */
public class GroupInviteReplyReq extends GroupBase {

	private int token;
	private int seq;
	private int result;
	private long groupId;

	public GroupInviteReplyReq(int nodeId) {
		super(nodeId);
	}

	public long getGroupId() {
		return groupId;
	}

	public int getResult() {
		return result;
	}

	public int getSeq() {
		return seq;
	}

	public int getToken() {
		return token;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}

}
