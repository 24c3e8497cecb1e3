/*
 * Feedback request body: a suggestion text, the phone model and the phone version, read and
 * written as three strings in that order with maxima 1000, 30 and 30.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
意见反馈请求结构
*/

public class SuggestionFeedbackReq extends MessageBody {
	/*反馈建议*/
	private String suggestion;
	/*手机型号*/
	private String phoneType;
	/*手机版本*/
	private String phoneVersion;
	@Override
	protected int getBody_Length() {
		// Sizes the writeBody buffer, so it must use the same three fields and maxima as the
		// writes.
		return NetBits.getUnfixedStringLen( suggestion , 1000 )
	   + NetBits.getUnfixedStringLen(phoneType, 30)
	   + NetBits.getUnfixedStringLen(phoneVersion, 30) ;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public String getPhoneVersion() {
		return phoneVersion;
	}
	public String getSuggestion() {
		return suggestion;
	}
	@Override
	protected void readBody(byte[] buffer) {
		// Parsing starts at offset 0, so buffer must hold this body alone.
		OffSet os = new OffSet( 0 );
		suggestion = NetBits.getString_MaxLen( buffer, os,
				1000, (byte)0x00 );
		phoneType = NetBits.getString_MaxLen(buffer, os,
				30, (byte)0x00);
		phoneVersion = NetBits.getString_MaxLen(buffer, os,
				30, (byte)0x00);
	}
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	public void setPhoneVersion(String phoneVersion) {
		this.phoneVersion = phoneVersion;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("(").append("suggestion=").append( suggestion ).append( ";" )
		.append("phoneType=").append( phoneType ).append( ";" )
		.append("phoneVersion=").append( phoneVersion ).append( ";" )
		
		.append(")");
		return sb.toString();
	}
	@Override
	protected byte[] writeBody() {
		// If getBody_Length and the writes below disagree on fields or maxima, the buffer no
		// longer fits what is written.
		byte[] buffer = new byte[this.getBody_Length()];
		OffSet os = new OffSet( 0 );
		NetBits.putString_MaxLen( buffer, os, suggestion, 1000, (byte)0x00 );
		NetBits.putString_MaxLen( buffer, os, phoneType, 30, (byte)0x00 );
		NetBits.putString_MaxLen( buffer, os, phoneVersion, 30, (byte)0x00 );
		
		return buffer;
	}
}
