/*
 * Groups ServerBatchIm items under one command code and conversation id, with no byte encoding of
 * its own.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.ArrayList;
import java.util.List;

public class ServerBatchImReq {

	private int cmd;
	private String conversationId;
	/**
	 * Starts as an empty list so getImList can be appended to at once; setImList replaces it
	 * outright, including with null.
	 */
	private List<ServerBatchIm> imList = new ArrayList<ServerBatchIm>();

	public ServerBatchImReq() {
	}

	public ServerBatchImReq(int cmd, String conversationId) {
		this.cmd = cmd;
		this.conversationId = conversationId;
	}

	public int getCmd() {
		return cmd;
	}

	public String getConversationId() {
		return conversationId;
	}

	public List<ServerBatchIm> getImList() {
		return imList;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setImList(List<ServerBatchIm> imList) {
		this.imList = imList;
	}

}
