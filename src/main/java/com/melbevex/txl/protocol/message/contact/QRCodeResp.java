/*
 * Response body holding a QR code string; the length, read, write and toString methods encode none
 * of it, so qrCode is reached only through its accessors.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

/*
二维码更新结果
*/

public class QRCodeResp extends MessageBody {

	/*二维码编码*/
	private String qrCode ;


	@Override
	protected int getBody_Length() {
		return 0;
	}

	public String getQrCode() {
		return qrCode;
	}

	@Override
	protected void readBody(byte[] buffer) {
		
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	@Override
	public String toString() {
		return "" ;
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}
 
}
