/*
 * One enterprise announcement: issue time, issuer, title and content. On the wire the issue time
 * is a fixed 14-byte string, followed by the issuer and title, each capped at 100, and the content
 * capped at 2000. readBody takes the four fields in that order from a caller-supplied OffSet, so
 * several announcements can follow one another in one body. writeBody writes them in the same
 * order into an array sized by getData_Length. Changing the order or a cap in one of these three
 * methods without the others breaks the round trip.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/**
 * 企业公告信息
 * 
 *
 */
public class EntAnnouncement implements MessageConstant, Serializable {
    private static final long serialVersionUID = -8109818057329873272L;
     private String issuedTime; //发布时间(14位)
     private String issuer; //发布人
     private String title;     //标题
     private String content;   //内容
    
     public EntAnnouncement() {    
     }
     
 
    
    public EntAnnouncement(String issuedTime,
			String issuer, String title, String content) {
		super();
		this.issuedTime = issuedTime;
		this.issuer = issuer;
		this.title = title;
		this.content = content;
	}



	public String getContent() {
        return this.content;
     }
     
     public int getData_Length() {
         int data_Length = 0;    
         // The issue time counts as exactly 14 bytes, whatever its text; the size of the other
         // three strings depends on their text.
         data_Length += 14;
 
         data_Length += NetBits.getUnfixedStringLen(issuer, 100);
     
         data_Length += NetBits.getUnfixedStringLen(title, 100);
     
         data_Length += NetBits.getUnfixedStringLen(content, 2000);
    
         return data_Length;
     }
     
     public String getIssuedTime() {
         return this.issuedTime;
     }
     
     public String getIssuer() {
         return this.issuer;
     }
     
     public String getTitle() {
         return this.title;
     }
    
    public void readBody(byte[] body, OffSet offSet) {    
         issuedTime = NetBits.getString(body, offSet, 14);
    
         issuer = NetBits.getString_MaxLen(body, offSet, 100, (byte)0x00);
    
         title = NetBits.getString_MaxLen(body, offSet, 100, (byte)0x00);
    
         content = NetBits.getString_MaxLen(body, offSet, 2000, (byte)0x00);
     }
     
     public void setContent(String content) {
         this.content = content;
     }
     
     public void setIssuedTime(String issuedTime) {
         this.issuedTime = issuedTime;
     }
     
     public void setIssuer(String issuer) {
         this.issuer = issuer;
     }
     
     public void setTitle(String title) {
         this.title = title;
     }
    
     @Override
    public String toString() {
         StringBuffer buffer = new StringBuffer();
    
         buffer.append("(");
    
         // Lists the issuer before the issue time; this order affects only this text, not the
         // encoding.
         buffer.append("issuer=").append(issuer).append(";");    
         buffer.append("issuedTime=").append(issuedTime).append(";");    
         buffer.append("title=").append(title).append(";");    
         buffer.append("content=").append(content).append(";");
        
         buffer.append(")");
    
         return buffer.toString();
    }
     
     public byte[] writeBody() {
        OffSet offSet = new OffSet(0);
        byte[] body = new byte[getData_Length()];
        
        // Written with the same fixed width of 14 that readBody uses, so the capped strings that
        // follow start where the reader looks for them.
        NetBits.putString(body, offSet, issuedTime, 14);
    
        NetBits.putString_MaxLen(body, offSet, issuer, 100, (byte)0x00);
    
        NetBits.putString_MaxLen(body, offSet, title, 100, (byte)0x00);
    
        NetBits.putString_MaxLen(body, offSet, content, 2000, (byte)0x00);
        
        return body;
    }
 }
