/*
 * Holds a QR code string through its getter and setter; the body methods read and write nothing
 * and return null, 0 or an empty string.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

public class NotifyPCQRCodeLoginReq extends MessageBody
{

    private String qrCode;

    public NotifyPCQRCodeLoginReq()
    {
    }

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	@Override
	protected void readBody(byte[] data) {
		
	}
	@Override
	public String toString() {
		return "";
	}

	@Override
	protected int getBody_Length() {
		return 0;
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}
    
}
