/*
 * Turns a string into GBK bytes, runs them through EncryptUtil.CoverXor with a fixed long key and
 * Base64-encodes the result, and decodeGbkBase64 applies these steps in reverse order. Both return
 * null on any exception, including null or malformed input.
 */
package com.melbevex.gx.ipioffice.util;

import android.util.Base64;

import com.melbevex.txl.protocol.util.EncryptUtil;

public class XorBase64Codec {
    public static String encodeGbkBase64(String s) {
        try {
            // Flag 0 is Base64.DEFAULT, whose output wraps long lines and ends with a newline.
            return Base64.encodeToString(xorWithKey(s.getBytes("GBK")), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] xorWithKey(byte[] bytes) {
        // Changes the caller's array in place, with the fixed key of the IM WebSocket.
        return EncryptUtil.CoverXor(bytes, 8896391982563141749L);
    }

    public static String decodeGbkBase64(String str) {
        try {
            return new String(xorWithKey(Base64.decode(str, 0)), "GBK");
        } catch (Exception e) {
            return null;
        }
    }
}
