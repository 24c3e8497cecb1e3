/*
 * Returns a merchant logo as raw bytes that make up the whole body. writeBody copies the logo into
 * an array of its own length, and readBody takes the bytes from offset 0 through NetBits.getBytes.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 下载商家Logo返回
 */
public class DownloadBusinessLogoRsp extends MessageBody {
	/**商家Logo */
	private byte[] logo;
	
	public DownloadBusinessLogoRsp(){
		
	}

	@Override
	protected int getBody_Length() {
		return logo.length;
	}

	public byte[] getLogo() {
		return logo;
	}

	@Override
	protected void readBody(byte[] data) {
		this.logo = NetBits.getBytes(data, new OffSet(0));
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	@Override
	public String toString() {
		String logostr = NetBits.toHEXString(logo);
		// A hex string of up to 61 characters is printed whole; a longer one is cut to its first
		// 60 characters plus "...".
		if(logostr.length() > 61){
			logostr = logostr.substring(0, 60) + "...";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("logo=").append("size:"+logo.length + ",").append(logostr).append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// A missing logo is sent as an empty body instead of failing in getBody_Length, which
		// reads logo.length.
		if (this.logo == null) {
			this.logo = new byte[0];
		}
		byte[] data = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putBytes(data, offSet, this.logo);
		return data;
	}
}
