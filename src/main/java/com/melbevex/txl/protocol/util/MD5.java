package com.melbevex.txl.protocol.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Raw 16-byte MD5 digests, as the binary login body carries them.
 */
public class MD5 {

	public byte[] getMD5ofBytes(byte[] b, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(b, 0, len);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
