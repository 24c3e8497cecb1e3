/*
 * Token request bean holding a long enterprise id and a mobile number string; the int constructor
 * forwards a command number to BaseMessage.
 */
package com.melbevex.txl.protocol.message.im;

public class GetTokenReq extends BaseMessage {
	private long entId;
	private String mobile;

	public GetTokenReq() {
	}

	public GetTokenReq(int cmd) {
		super(cmd);
	}

	public long getEntId() {
		return entId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
