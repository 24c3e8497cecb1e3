package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.message.im.MediaMessage;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch request like GroupChatMsgReq, but its entries are GroupReqChatMsg, so each message also
 * carries msgId and model. The header is cmd, seq, token, an 8-byte groupId and imCount, followed
 * by each message body in list order. getData_Length sizes writeBody's buffer, so it must match
 * what the entries write.
 */
public class GroupReqChatMsgReq implements MediaMessage {
	private int cmd;
	private int seq;
	private int token;
	private long groupId;
	private int imCount;
	private List<GroupReqChatMsg> imList = new ArrayList<GroupReqChatMsg>();

	
	public GroupReqChatMsgReq() {
	}

	public GroupReqChatMsgReq(int cmd) {
		super();
		this.cmd = cmd;
	}

	public GroupReqChatMsgReq(int cmd, long groupId) {
		super();
		this.cmd = cmd;
		this.groupId = groupId;
	}

	// cmd + seq + token + groupId + imCount
	public int getBasicLength() {
		// Four ints and one long make 24 bytes.
		return 4 + 4 + 4 + 8 + 4;
	}

	public int getCmd() {
		return cmd;
	}

	/**
	 * Each entry's length already includes its extra msgId and model bytes.
	 */
	public int getData_Length() {
		int ret = getBasicLength();
		for (GroupReqChatMsg gpcm : imList) {
			ret += gpcm.getData_Length();
		}
		return ret;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getImCount() {
		return imCount;
	}

	public List<GroupReqChatMsg> getImList() {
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
		// Only setImList and readBody update imCount. Adding to getImList() directly leaves the
		// count sent by writeBody stale.
		imCount = NetBits.getInt(b, offS);
		imList = new ArrayList<GroupReqChatMsg>();
		for (int i = 0; i < imCount; i++) {
			// Creating the subclass here makes each entry also read msgId and model, keeping the
			// offset aligned for the next entry.
			GroupReqChatMsg gcm = new GroupReqChatMsg();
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

	public void setImList(List<GroupReqChatMsg> imList) {
		this.imList = imList;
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
		// Shows only the list size, not the message contents.
		return "GroupReqChatMsgReq [cmd=" + cmd + ", groupId=" + groupId + ", imCount=" + imCount + ", imList.size="
				+ ((imList != null && !imList.isEmpty()) ? imList.size() : 0) + ", seq=" + seq + ", token=" + token
				+ "]";
	}

	public byte[] writeBody() {

		OffSet offS = new OffSet(0);
		byte[] b = new byte[getData_Length()];
		NetBits.putInt(b, offS, cmd);
		NetBits.putInt(b, offS, seq);
		NetBits.putInt(b, offS, token);
		NetBits.putLong(b, offS, groupId);
		NetBits.putInt(b, offS, imCount);
		// Each entry is encoded into its own array and then copied at the running offset.
		for (GroupReqChatMsg gcm : imList) {
			byte[] msgBody = gcm.writeBody();
			NetBits.putBytes(b, offS, msgBody);
		}
		return b;
	}


}
