/*
 * Returns the MD5 digest of a string, encoded in the given charset (UTF-8 when the charset is
 * empty), as 32 lowercase hex characters. Empty input, and any exception such as an unknown
 * charset, yields "" after the error is logged.
 */
package com.melbevex.gx.ipioffice.util;

import java.security.MessageDigest;

/**
 * MD5编码工具类
 */
public class Md5Util {
	
	private final static String tag = Md5Util.class.getName();
	
	private Md5Util() {}

	/**
	 * MD5编码
	 * @param input 原文待编码的字符串
	 * @param charset 字符集，默认为UTF-8
	 * @return 密文
	 */
	public static String md5(String input,String charset){
		String str = "";
		try{
			if(OfficeTextUtil.isEmpty(input)) 
				return str;
			if(OfficeTextUtil.isEmpty(charset))
				charset = "utf-8";
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes(charset));
			byte[] byteArray = md.digest();
			StringBuffer md5StrBuff = new StringBuffer("");
			for(int i=0; i<byteArray.length; i++){
			    // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a";
			    // this keeps every byte at two characters.
			    if(Integer.toHexString(0xFF & byteArray[i]).length() == 1)
			    	md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			    else
			    	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			str = md5StrBuff.toString();
		}catch(Exception e){
			Logger.error(tag, "Exception" + e);
		}
		return str;
	}
	
}
