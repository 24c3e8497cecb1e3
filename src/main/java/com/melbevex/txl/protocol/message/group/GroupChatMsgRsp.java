/*
 * Response holder for a submitted chat batch: a result, the group id and an array of sequence
 * numbers. It adds these to GroupBase and defines no byte encoding here.
 */
package com.melbevex.txl.protocol.message.group;

// 群聊消息 端 提交 新聊天内容 响应
public class GroupChatMsgRsp extends GroupBase {

	private int result;
	private long groupId;
	private int[] seqs;

	public GroupChatMsgRsp(int cmd) {
		super(cmd);
	}

	public long getGroupId() {
		return groupId;
	}

	public int getResult() {
		return result;
	}

	public int[] getSeqs() {
		return seqs;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSeqs(int[] seqs) {
		this.seqs = seqs;
	}

}
