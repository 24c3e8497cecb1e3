/*
 * Produces a 32-character lower-case hexadecimal MD5 digest of the letter A,
 * MainApplication.mobile and the current time in milliseconds, so the input changes every
 * millisecond.
 */
package com.melbevex.gx.ipioffice.util;

import com.melbevex.gx.ipioffice.base.MainApplication;

import java.security.NoSuchAlgorithmException;

/**
 * MD5Token
 */
public class Md5Token {
    /**
     * @Title: generateToken
     * @Description: 根据手机号和当前时间生成MD5 token
     * @return: String
     */
    public static String generateToken() {
        String originalStr = "A" + MainApplication.mobile + System.currentTimeMillis();
        char hexDigits[] = { '0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String resultStr = "";
        try {
            java.security.MessageDigest mdTemp = java.security.MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default encoding.
            mdTemp.update(originalStr.getBytes());
            byte[] md = mdTemp.digest();
            int index = 0, i, j;
            char str[] = new char[16 * 2];
            for (i = 0; i < 16; i++) {
                j = md[i];
                // Each byte becomes two hex digits; masking after the shift drops the sign bits
                // that widening adds, e.g. byte -1 gives 'f' and 'f'.
                str[index++] = hexDigits[j >>> 4 & 0xf];
                str[index++] = hexDigits[j & 0xf];
            }
            resultStr = new String(str);
        } catch (NoSuchAlgorithmException e) {
        }
        // An empty string is returned if MD5 is unavailable.
        return resultStr;
    }
}
