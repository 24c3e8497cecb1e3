/*
 * Photo download response that holds a photo string, set and read through accessors;
 * DownContactPhotoRsp extends it to add a contact id.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

/**
 * 下载头像响应
 * 
 */
public class DownPhotoRsp extends MessageBody {
	private String photo;

	@Override
	protected int getBody_Length() {
		return 0;
	}

	public String getPhoto() {
		return photo;
	}

	@Override
	protected void readBody(byte[] body) {
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}
}
