package com.melbevex.txl.protocol.util;

/**
 * Body scrambling of the TXL protocol and the IM WebSocket.
 */
public class EncryptUtil {

	/**
	 * XORs each byte in place with the 8 bytes of factor, big-endian (byte 0 holds the top 8 bits),
	 * the key repeating every 8 bytes. XOR undoes itself, so the same call encodes and decodes; a
	 * factor of 0 leaves the data as it is. Returns data.
	 */
	public static byte[] CoverXor(byte[] data, long factor) {
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ (factor >>> ((7 - i % 8) * 8)));
		}
		return data;
	}
}
