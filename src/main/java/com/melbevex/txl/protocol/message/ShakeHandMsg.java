/*
 * Two-field handshake frame: readMsg fills the protocol and command IDs from the first four bytes,
 * each a 16-bit value read at an advancing offset.
 */
package com.melbevex.txl.protocol.message;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ShakeHandMsg {

	private short protocol_Id;
	private short command_Id;

	public short getCommand_Id() {
		return command_Id;
	}

	public int getData_Length() {
		return 4;
	}

	public short getProtocol_Id() {
		return protocol_Id;
	}

	public void readMsg(byte[] data) {
		OffSet offSet = new OffSet(0);
		protocol_Id = NetBits.getShort(data, offSet);
		command_Id = NetBits.getShort(data, offSet);
	}

	public byte[] writeMsg() {

		// writeMsg ignores those fields and always writes the same two constants into a 4-byte
		// buffer.
		byte[] ret = new byte[getData_Length()];
		OffSet offSet = new OffSet(0);

		NetBits.putShort(ret, offSet, (short) -23788);
		NetBits.putShort(ret, offSet, (short) 104);
		return ret;
	}

}
