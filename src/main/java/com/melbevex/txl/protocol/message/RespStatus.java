package com.melbevex.txl.protocol.message;

/**
 * 响应状态 描述：响应状态定义
 */
public class RespStatus {
	/**
	 * 是否出错？
	 * 
	 * @param code
	 *            short
	 * @return boolean
	 */
	static public boolean isFail(short code) {
		// Codes 0 to 20 and all negative codes count as success; anything above 20 is failure.
		if (code > 20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否成功？
	 * 
	 * @param code
	 *            short
	 * @return boolean
	 */
	static public boolean isSuccess(short code) {
		if (code > 20) {
			return false;
		} else {
			return true;

		}
	}
}
