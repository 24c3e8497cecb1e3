/*
 * Request that carries a batch of group chat messages for one group. The header is cmd, seq,
 * token, an 8-byte groupId and imCount, followed by each GroupChatMsg body back to back. readBody
 * and writeBody use this same order. getData_Length must size writeBody's buffer exactly.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.message.im.MediaMessage;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

// 群聊消息 端 提交 新聊天内容
public class GroupChatMsgReq implements MediaMessage {

	private int cmd;
	private int seq;
	private int token; // 客户端验证标识
	private long groupId;
	/**
	 * On the wire this is the message count. Only setImList and readBody update it, so adding to
	 * getImList() directly leaves it stale.
	 */
	private int imCount;
	private List<GroupChatMsg> imList = new ArrayList<GroupChatMsg>();
	/**
	 * Left out of every length, read and write in this class.
	 */
	private String groupName; // not part of the wire format

	public GroupChatMsgReq() {
	}

	public GroupChatMsgReq(int cmd) {
		super();
		this.cmd = cmd;
	}

	public GroupChatMsgReq(int cmd, long groupId) {
		super();
		this.cmd = cmd;
		this.groupId = groupId;
	}

	// cmd + seq + token + groupId + imCount
	public int getBasicLength() {
		// Adds up to 24 bytes: four ints and one long.
		return 4 + 4 + 4 + 8 + 4;
	}

	public int getCmd() {
		return cmd;
	}

	/**
	 * Header plus each message's own length. Two messages of 40 and 45 bytes give 24 + 85 = 109.
	 */
	public int getData_Length() {
		int ret = getBasicLength();
		for (GroupChatMsg gpcm : imList) {
			ret += gpcm.getData_Length();
		}
		return ret;
	}


	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getImCount() {
		return imCount;
	}

	public List<GroupChatMsg> getImList() {
		return imList;
	}

	public int getSeq() {
		return seq;
	}

	public int getToken() {
		return token;
	}

	@Override
	public void readBody(byte[] b) {
		OffSet offS = new OffSet(0);
		cmd = NetBits.getInt(b, offS);
		seq = NetBits.getInt(b, offS);
		token = NetBits.getInt(b, offS);
		groupId = NetBits.getLong(b, offS);
		imCount = NetBits.getInt(b, offS);
		// Replaces any earlier list, so reading twice does not mix batches. Each message advances
		// the shared offset for the next one.
		imList = new ArrayList<GroupChatMsg>();
		for (int i = 0; i < imCount; i++) {
			GroupChatMsg gcm = new GroupChatMsg();
			gcm.readBody(b, offS);
			imList.add(gcm);
		}
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setImList(List<GroupChatMsg> imList) {
		this.imList = imList;
		// A null list gives imCount 0.
		this.imCount = imList == null ? 0 : imList.size();
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd[").append(cmd).append("],")//
				.append("seq[").append(seq).append("],")//
				.append("token[").append(token).append("],")//
				.append("groupId[").append(groupId).append("],")//
				.append("imCount[").append(imCount).append("],")//
				.append("imList[").append(imList).append("]")//
		;
		return sb.toString();
	}

	public byte[] writeBody() {

		OffSet offS = new OffSet(0);
		byte[] b = new byte[getData_Length()];
		NetBits.putInt(b, offS, cmd);
		NetBits.putInt(b, offS, seq);
		NetBits.putInt(b, offS, token);
		NetBits.putLong(b, offS, groupId);
		NetBits.putInt(b, offS, imCount);
		// Each message is encoded into its own array and then copied into place at the running
		// offset.
		for (GroupChatMsg gcm : imList) {
			byte[] msgBody = gcm.writeBody();
			NetBits.putBytes(b, offS, msgBody);
		}
		return b;
	}

}
