/*
 * Request body pairing a long contact id with the photo as a base64 string; the length, read,
 * write and toString methods return 0, nothing, an empty string and null, so neither field is
 * encoded here.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

/*
客户端向服务端上传联系人头像信息
*/

public class UploadPhotoReq extends MessageBody {

	//联系人Id
	private long contactId;
	
	//联系人头像数据,base64
	private String photo;
	
	
	@Override 
	protected int getBody_Length() {
		return 0;
	}

	public long getContactId() {
		return contactId;
	}

	public String getPhoto() {
		return photo;
	}

	@Override
	protected void readBody(byte[] buffer) {
		
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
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
