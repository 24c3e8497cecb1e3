/*
 * The small video reply, identical to FileTransmissionRsp except for its type.
 */
package com.melbevex.txl.protocol.message.filetransmission;

public class SmallVideoRsp extends FileTransmissionRsp{

	public SmallVideoRsp(int cmd, int seq) {
		super(cmd, seq);
	}

}
