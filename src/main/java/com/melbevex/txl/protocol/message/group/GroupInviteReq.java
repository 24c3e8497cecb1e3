package com.melbevex.txl.protocol.message.group;

import java.util.List;

/**
 * Carries a seq and a list of GroupInvite entries on top of GroupBase. The list is held by
 * reference.
 */
public class GroupInviteReq extends GroupBase {

	private int seq;
	private List<GroupInvite> list;

	public GroupInviteReq(int nodeId) {
		super(nodeId);
	}

	public List<GroupInvite> getList() {
		return list;
	}

	public int getSeq() {
		return seq;
	}

	public void setList(List<GroupInvite> list) {
		this.list = list;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
