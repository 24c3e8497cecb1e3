package com.melbevex.txl.protocol.message.group;

/**
 * Response to invitations. It carries seq, a result and the ids of the groups concerned. The array
 * is held by reference.
 */
public class GroupInviteRsp extends GroupBase {

	private int seq;
	private int result;
	private long[] groupIds;

	public GroupInviteRsp(int nodeId) {
		super(nodeId);
	}

	public long[] getGroupIds() {
		return groupIds;
	}

	public int getResult() {
		return result;
	}

	public int getSeq() {
		return seq;
	}

	public void setGroupIds(long[] groupIds) {
		this.groupIds = groupIds;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
