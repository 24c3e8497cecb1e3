package com.melbevex.gx.ipioffice.util;

import android.util.Base64;

/**
 * Scrambles text by XOR against a fixed 8-byte key and then Base64. XOR undoes itself, so encoding
 * and decoding share xorWithKey.
 */
public class XorBase64Codec {
    public static String encodeGbkBase64(String s) {
        try {
            // Flag 0 is Base64.DEFAULT, which wraps long output across lines. Any failure,
            // including null input, returns null.
            return Base64.encodeToString(xorWithKey(s.getBytes("GBK")), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            // Big-endian: byte 0 holds the top 8 bits of the value and byte 7 the lowest.
            bytes[i] = (byte) ((value >>> (((bytes.length - 1) - i) * 8)) & 255);
        }
        return bytes;
    }

    public static byte[] xorWithKey(byte[] bytes) {
        byte[] key = longToBytes(8896391982563141749L);
        // Changes the caller's array in place. The key repeats every 8 bytes, so byte 9 uses
        // key[1].
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key[i % 8]);
        }
        return bytes;
    }

    public static String decodeGbkBase64(String str) {
        try {
            // Decode must use GBK as well, or non-ASCII text comes back garbled.
            return new String(xorWithKey(Base64.decode(str, 0)), "GBK");
        } catch (Exception e) {
            return null;
        }
    }
}
