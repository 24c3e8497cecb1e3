/*
 * Acknowledgement of a group sync push. It carries seq, the group id and a result on top of
 * GroupBase. There is no byte encoding here.
 */
package com.melbevex.txl.protocol.message.group;

public class GroupSyncPushRsp extends GroupBase {

	private int seq;
	private long groupId;
	private int result;

	public GroupSyncPushRsp(int nodeId) {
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

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
