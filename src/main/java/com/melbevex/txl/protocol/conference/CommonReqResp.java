/*
 * Base class for request and response messages, holding a message ID, a sequence number and an
 * HttpHead that subclasses inherit through protected fields.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 请求、响应消息头
 */
public class CommonReqResp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	protected int cmd;  //消息ID
	protected HttpHead head;  //消息头
	protected int seq;  //序列号
	
	public int getCmd() {
		return cmd;
	}
	public HttpHead getHead() {
		// Creates an empty HttpHead on first access, so this getter never returns null; a subclass
		// reading the protected field directly skips this and may see null.
		if(this.head == null) {
			this.head = new HttpHead();
		}
		return head;
	}
	public int getSeq() {
		return seq;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public void setHead(HttpHead head) {
		this.head = head;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
}
