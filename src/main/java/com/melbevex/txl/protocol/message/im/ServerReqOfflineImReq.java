/*
 * Same envelope layout as ServerOfflineImReq, but each record is a ServerReqOfflineIm, so records
 * carry the trailing msgId and model and getData_Length sums their larger sizes.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class ServerReqOfflineImReq implements MediaMessage{
	private int cmd;

	private String conversationId;

	private int imCount;

	private List<ServerReqOfflineIm> offlineImList;

	private int managerId;
	
	public ServerReqOfflineImReq() {
	}

	public ServerReqOfflineImReq(int cmd, String conversationId) {
		this.cmd = cmd;
		this.conversationId = conversationId;
	}

	public int getBasicLength() {
		// Header 40 plus managerId 4, the size of an envelope with no records.
		return 44;
	}

	public int getCmd() {
		return cmd;
	}

	public String getConversationId() {
		return conversationId;
	}

	public int getData_Length() {
		// cmd 4 + conversationId 32 + imCount 4; each record then contributes its extended length,
		// and 4 more bytes cover managerId.
		int size = 40;
		for(ServerReqOfflineIm im : offlineImList){
			size += im.getData_Length();
		}
		size += 4;
		return size;
	}

	public int getManagerId() {
		return managerId;
	}

	public List<ServerReqOfflineIm> getOfflineImList() {
		return offlineImList;
	}

	@Override
	public void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		cmd = NetBits.getInt(body, offset);
		conversationId = NetBits.getString(body, offset, 32);
		imCount = NetBits.getInt(body, offset);
		// Rejects a negative count, or one larger than the buffer, before any record is decoded.
		if (imCount < 0 || imCount > body.length) {
			throw new IllegalArgumentException("invalid message count: " + imCount);
		}
		offlineImList = new ArrayList<ServerReqOfflineIm>();
		for (int i = 0; i < imCount; i++) {
			ServerReqOfflineIm im = new ServerReqOfflineIm();
			// Each record advances the shared offset, so the next record and managerId are read
			// from where it stopped.
			im.readBody(body, offset);
			offlineImList.add(im);
		}
		managerId = NetBits.getInt(body, offset);
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public void setOfflineImList(List<ServerReqOfflineIm> offlineImList) {
		this.offlineImList = offlineImList;
		// The count follows the list only here; add all records before passing the list in, as
		// writeBody writes this stored count but loops over the live list.
		this.imCount = offlineImList == null ? 0 : offlineImList.size();
	}

	@Override
	public byte[] writeBody() {
		byte[] body = null;
		OffSet offset = new OffSet(0);
		body = new byte[getData_Length()];
		NetBits.putInt(body, offset, cmd);
		NetBits.putString(body, offset, conversationId, 32);
		NetBits.putInt(body, offset, imCount);
		for (ServerReqOfflineIm im : offlineImList) {
			NetBits.putBytes(body, offset, im.writeBody());
		}
		NetBits.putInt(body, offset, managerId);
		return body;
	}
	
}
