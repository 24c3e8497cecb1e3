package com.melbevex.txl.protocol.message.im;

/**
 * Plain acknowledgement on the IM WebSocket: cmd, seq and a result (1 = success).
 */
public class Response extends BaseMessage {
	private int result;

	public Response() {
	}

	public Response(int cmd) {
		super(cmd);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
