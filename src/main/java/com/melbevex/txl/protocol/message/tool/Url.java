/*
 * Encodes one service address entry as five strings in a fixed order: key, ip, port, http address
 * and description, with per-field caps of 20, 100, 10, 500 and 100. getData_Length sizes the
 * output buffer, writeBody fills it in that order, and readBody reads the same order from a
 * caller-supplied array and position. All three must change together.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class Url implements MessageConstant, Serializable {
	private static final long serialVersionUID = 3506207938573363776L;
	private String key;// key 20

	private String ip; // 服务地址ip 100

	private String port; // 端口号 10

	private String httpurl; // http地址 500

	private String desc; // 描述 100

	/**
	 * Sum of what NetBits reports for each field under its cap. writeBody allocates exactly this,
	 * so adding or resizing a field means updating both places.
	 */
	public int getData_Length() {
		int len = 0;
		len = NetBits.getUnfixedStringLen(key, 20)
				+ NetBits.getUnfixedStringLen(ip, 100)
				+ NetBits.getUnfixedStringLen(port, 10)
				+ NetBits.getUnfixedStringLen(httpurl, 500)
				+ NetBits.getUnfixedStringLen(desc, 100);
		return len;

	}

	public String getDesc() {
		return desc;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public String getIp() {
		return ip;
	}

	public String getKey() {
		return key;
	}

	public String getPort() {
		return port;
	}

	/**
	 * Advances the caller's OffSet across all five fields, which lets a containing message decode
	 * several Url entries from one array. The caps here must match those in writeBody.
	 */
	public void readBody(byte[] vals, OffSet offset) {
		key = NetBits.getString_MaxLen(vals, offset, 20, (byte) 0);
		ip = NetBits.getString_MaxLen(vals, offset, 100, (byte) 0);
		port = NetBits.getString_MaxLen(vals, offset, 10, (byte) 0);
		httpurl = NetBits.getString_MaxLen(vals, offset, 500, (byte) 0);
		desc = NetBits.getString_MaxLen(vals, offset, 100, (byte) 0);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPort(String port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return "Url [key=" + key + ", ip=" + ip + ", port=" + port
				+ ", httpurl=" + httpurl + ", desc=" + desc + "]";
	}

	/**
	 * The result holds only this entry, starting at offset 0 of its own array sized by
	 * getData_Length.
	 */
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte[] result = new byte[this.getData_Length()];
		NetBits.putString_MaxLen(result, offset, key, 20, (byte) 0);
		NetBits.putString_MaxLen(result, offset, ip, 100, (byte) 0);
		NetBits.putString_MaxLen(result, offset, port, 10, (byte) 0);
		NetBits.putString_MaxLen(result, offset, httpurl, 500, (byte) 0);
		NetBits.putString_MaxLen(result, offset, desc, 100, (byte) 0);
		return result;
	}

}
