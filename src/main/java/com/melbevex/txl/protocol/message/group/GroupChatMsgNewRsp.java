/*
 * Response holder that adds a result, a group id and a single sequence number to the GroupBase
 * state. No byte encoding is defined in this class.
 */
package com.melbevex.txl.protocol.message.group;

// 群聊消息 端 提交 新聊天内容 服务器端回应
public class GroupChatMsgNewRsp extends GroupBase {

	private int result; // 回应结果
	private long groupId;
	private int seq;

	public GroupChatMsgNewRsp(int cmd) {
		super(cmd);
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
