/*
 * Response holder for group creation. It carries a result, the seq that matches the request, and
 * the new group's id. No byte encoding is defined here.
 */
package com.melbevex.txl.protocol.message.group;

// 创建新群申请响应
public class GroupCreateRsp extends GroupBase {

	private int result;
	private int seq; //sequence number 用来关联请求与响应
	private long groupId;//群标识


	public GroupCreateRsp(int nodeId) {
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
