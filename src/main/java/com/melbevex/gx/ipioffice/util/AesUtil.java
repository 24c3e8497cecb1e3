/*
 * Encrypts and decrypts text with AES under a key derived from a seed string, and passes
 * ciphertext around as uppercase hex. encrypt hashes the seed into a 16-byte key, encrypts the
 * text's bytes with the platform's default AES transformation and hex-encodes the result. decrypt
 * reverses this through hexToBytes and the same key derivation, so both sides need the same seed.
 * Failures are logged and turned into an empty string rather than thrown.
 */
package com.melbevex.gx.ipioffice.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * AES加密,秘钥为16字节长,加密后输出为16进制字符
     * @return　加密后的16进制字符(大写)
     */
    public static String encrypt(String seed, String cleartext) {
        // If key derivation or encryption throws, rawKey stays null and toHexString turns it into
        // "". A null seed or cleartext fails inside the try the same way. Both strings are
        // converted with the platform default charset.
        byte[] rawKey = null;
        try {
            rawKey = aesEncrypt(generateKey(seed.getBytes()), cleartext.getBytes());
        }
        catch (Exception e) {
            Log.e("ERROR_INFO", "加密失败", e);
        }

        return toHexString(rawKey);
    }

    public static String toHexString(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        String HEX = "0123456789ABCDEF";
        // The high nibble is taken with a shift and mask because b >> 4 sign-extends negative
        // bytes. For example, (byte)0xA5 is -91; -91 >> 4 is -6, and -6 & 0x0f is 10, giving 'A'.
        // Then -91 & 0x0f is 5, giving '5', so the output is "A5".
        buf.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] hexToBytes(String seed) {
        byte[] rawKey = null;
        // The length is halved, rounding down, so an odd trailing character is ignored. Each pair
        // is parsed in base 16: "A5" becomes 165, which byteValue turns into -91. A non-hex pair
        // throws NumberFormatException.
        byte tmp[] = new byte[seed.length() / 2];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (byte) (Integer.valueOf(seed.substring(2 * i, 2 * i + 2), 16)).byteValue();
        }
        rawKey = tmp;
        return rawKey;
    }

    private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    /**
     * AES 解密
     * @param seed 密钥
     * @param encrypted 值（16进制字符）
     * @return 解密后的文本
     */
    public static String decrypt(String seed, String encrypted) {
        // Empty ciphertext returns "" before any key work is done.
        if (OfficeTextUtil.isEmpty(encrypted))
            return "";
        
        byte[] rawKey = null;
        try {
            rawKey = aesDecrypt(generateKey(seed.getBytes()), hexToBytes(encrypted));
            } catch (Exception e) {
                Log.e("ERROR_INFO", "解密失败", e);
            }

        // The plaintext bytes are decoded with the platform default charset, matching the getBytes
        // call in encrypt.
        return rawKey == null ? "" : new String(rawKey);
    }

    /** The 16-byte key of a seed: the start of its SHA-256, the same on every SDK. */
    private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }
    
    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
