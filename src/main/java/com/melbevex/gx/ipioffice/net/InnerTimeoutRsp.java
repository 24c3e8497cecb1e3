/*
 * Builds a response message for a request locally, as the class name says, for a timeout.
 * buildTimeoutMessage pairs a response header carrying command 0x8899 with a body that copies the
 * request's command id and sequence id, so the result shows which request it answers.
 */
package com.melbevex.gx.ipioffice.net;

import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

/**
 * 内部超时消息对象
 * 
 */
public class InnerTimeoutRsp extends MessageBody {

	private short commandId;
	private int sequenceId;

	public InnerTimeoutRsp(Message req) {
		this.readHeaderFrom(req);
	}

	public static Message buildTimeoutMessage(Message req) {
		MessageHeaderRsp header = new MessageHeaderRsp((short) 0x8899);
		MessageBody body = new InnerTimeoutRsp(req);
		Message timeout = new Message(header, body, 0L);
		return timeout;
	}

	public short getCommandId() {
		return commandId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public void readHeaderFrom(Message req) {
		this.setCommandId(req.getCommand_Id());
		this.setSequenceId(req.getHeader().getSequence_Id());
	}

	/**
	 * Nothing is parsed from bytes; the body's values come only from the request passed to the
	 * constructor.
	 */
	@Override
	protected void readBody(byte[] body) {

	}

	public void setCommandId(short commandId) {
		this.commandId = commandId;
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}

	@Override
	protected int getBody_Length() {
		return 6;
	}

}
