/*
 * Holds one business profile made of an id and eight text fields, and converts it to and from
 * bytes. readBody decodes at a caller-supplied OffSet, so several profiles can be read from one
 * buffer. getData_Length sizes the encoding, and writeBody allocates exactly that much and writes
 * the fields in the same order. Each text field is a bounded variable-length string whose limit is
 * passed to NetBits at every use, so the limits in getData_Length, readBody and writeBody must
 * agree field by field.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class BusinessInfo implements MessageConstant, Serializable {
	private static final long serialVersionUID = -3711858316388991906L;
	
	private int busId;//4 商家id
	private String busName;//2+<=50 商家名称
	private String busPhone;//2+<=30 商家电话
	private String busMail;//2+<=40 商家邮箱
	private String busAddr;//2+<=100 商家地址
	private String contactName;//2+<=20 联系人姓名
	private String wapAddr;//2+<=100 商家wap站点
	private String homeCity;//2+<=20 归属城市
	private String desc;//2+<=500 商家描述
	public BusinessInfo(){
		super();
	}
	public String getBusAddr() {
		return busAddr;
	}
	public int getBusId() {
		return busId;
	}
	public String getBusMail() {
		return busMail;
	}
	public String getBusName() {
		return busName;
	}
	public String getBusPhone() {
		return busPhone;
	}
	public String getContactName() {
		return contactName;
	}
	/**
	 * Counts 4 bytes for busId plus each text field's length as NetBits computes it for its limit
	 * (50, 30, 40, 100, 20, 100, 20 and 500). The total varies with the text, and writeBody uses
	 * it as the exact buffer size.
	 */
	public int getData_Length() {
		int len = 0;
		len += 4;
		len += NetBits.getUnfixedStringLen(busName, 50);
		len += NetBits.getUnfixedStringLen(busPhone, 30);
		len += NetBits.getUnfixedStringLen(busMail, 40);
		len += NetBits.getUnfixedStringLen(busAddr, 100);
		len += NetBits.getUnfixedStringLen(contactName, 20);
		len += NetBits.getUnfixedStringLen(wapAddr, 100);
		len += NetBits.getUnfixedStringLen(homeCity, 20);
		len += NetBits.getUnfixedStringLen(desc, 500);
		return len;
	}
	public String getDesc() {
		return desc;
	}
	public String getHomeCity() {
		return homeCity;
	}
	public String getWapAddr() {
		return wapAddr;
	}
	
	
	/**
	 * Fields are read in the order id, name, phone, mail, address, contact, wap, city,
	 * description; moving any line here without changing writeBody shifts every field after it.
	 */
	public void readBody(byte[] bytes, OffSet off) {
		this.busId = NetBits.getInt(bytes, off);
		this.busName = NetBits.getString_MaxLen(bytes, off, 50, (byte) 0);
		this.busPhone = NetBits.getString_MaxLen(bytes, off, 30, (byte) 0);
		this.busMail = NetBits.getString_MaxLen(bytes, off, 40, (byte) 0);		
		this.busAddr = NetBits.getString_MaxLen(bytes, off, 100, (byte) 0);
		this.contactName = NetBits.getString_MaxLen(bytes, off, 20, (byte) 0);
		this.wapAddr = NetBits.getString_MaxLen(bytes, off, 100, (byte) 0);
		this.homeCity = NetBits.getString_MaxLen(bytes, off, 20, (byte) 0);
		this.desc = NetBits.getString_MaxLen(bytes, off, 500, (byte) 0);
	}
	public void setBusAddr(String busAddr) {
		this.busAddr = busAddr;
	}
	public void setBusId(int busId) {
		this.busId = busId;
	}
	public void setBusMail(String busMail) {
		this.busMail = busMail;
	}
	public void setBusName(String busName) {
		this.busName = busName;
	}
	public void setBusPhone(String busPhone) {
		this.busPhone = busPhone;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setHomeCity(String homeCity) {
		this.homeCity = homeCity;
	}
	public void setWapAddr(String wapAddr) {
		this.wapAddr = wapAddr;
	}
	
	/**
	 * Lists the fields in wire order inside parentheses, so the enclosing response can concatenate
	 * records one after another.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("busId=").append(this.busId).append(";");
		sb.append("busName=").append(this.busName).append(";");
		sb.append("busPhone=").append(this.busPhone).append(";");
		sb.append("busMail=").append(this.busMail).append(";");
		sb.append("busAddr=").append(this.busAddr).append(";");
		sb.append("contactName=").append(this.contactName).append(";");
		sb.append("wapAddr=").append(this.wapAddr).append(";");
		sb.append("homeCity=").append(this.homeCity).append(";");
		sb.append("desc=").append(this.desc).append(";");
		
		sb.append(")");
		return sb.toString();
	}
	/**
	 * The buffer comes from getData_Length before any write, so a field added here must also be
	 * counted there, or the array will be too small.
	 */
	public byte[] writeBody() {
		OffSet off = new OffSet(0);
		byte[] bytes = new byte[this.getData_Length()];
		NetBits.putInt(bytes, off, this.busId);	
		NetBits.putString_MaxLen(bytes, off, this.busName, 50, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.busPhone, 30, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.busMail, 40, (byte) 0);		
		NetBits.putString_MaxLen(bytes, off, this.busAddr, 100, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.contactName, 20, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.wapAddr, 100, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.homeCity, 20, (byte) 0);
		NetBits.putString_MaxLen(bytes, off, this.desc, 500, (byte) 0);
		return bytes;
	}
	

}
