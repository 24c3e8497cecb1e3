/*
 * Holds a business profile with the same eight bounded text fields as BusinessInfo, plus a 4-byte
 * issticked value and a length-prefixed logo, and converts it to and from bytes. readBody decodes
 * at a caller-supplied OffSet, reading the logo length and then that many logo bytes.
 * getData_Length sizes the encoding, and writeBody fills a buffer of that size in the same field
 * order. On the read side logoLen is set from the wire, while on the write side the logo length is
 * taken from the logo array itself.
 */
package com.melbevex.txl.protocol.message.life;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class BusinessInfoFull implements MessageConstant, Serializable {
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
	private int issticked;//4 用户是否收藏了该商家
	private int logoLen;//4 商家logo长
	private byte[] logo;//logo
	public BusinessInfoFull(){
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
	 * Counts 4 bytes for busId, the eight bounded strings, 4 for issticked, 4 for the logo length
	 * and then the logo bytes; for example, strings totalling 200 bytes and a 1000-byte logo give
	 * 4 + 200 + 4 + 4 + 1000 = 1212.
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
		len += 4;
		len += 4;
		// a missing logo is written as an empty one
		len += this.logo == null ? 0 : this.logo.length;
		return len;
	}
	public String getDesc() {
		return desc;
	}
	public String getHomeCity() {
		return homeCity;
	}
	public int getIssticked() {
		return issticked;
	}
	public byte[] getLogo() {
		return logo;
	}
	public int getLogoLen() {
		return logoLen;
	}
	public String getWapAddr() {
		return wapAddr;
	}
	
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
		// issticked is a plain 4-byte int read after the description; the code places no range on
		// its value.
		this.issticked = NetBits.getInt(bytes, off);
		this.logoLen = NetBits.getInt(bytes, off);
		// Rejects a declared logo length larger than the whole input array, throwing
		// IndexOutOfBoundsException before any logo bytes are read.
		if(this.logoLen > bytes.length){
			throw new IndexOutOfBoundsException("logoLen " + this.logoLen
					+ " exceeds message length " + bytes.length);
		}
		// A zero or negative length gives an empty array instead of null, so getLogo never returns
		// null after readBody.
		if(this.logoLen > 0){
			this.logo = NetBits.getBytes(bytes, off, this.logoLen);
		}else{
			this.logo = new byte[0];
		}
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
	public void setIssticked(int issticked) {
		this.issticked = issticked;
	}
	public void setLogo(byte[] logo) {
		this.logo = logo;
	}
	public void setLogoLen(int logoLen) {
		this.logoLen = logoLen;
	}
	public void setWapAddr(String wapAddr) {
		this.wapAddr = wapAddr;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("busId=").append(this.getBusId()).append(";");
		sb.append("busName=").append(this.getBusName()).append(";");
		sb.append("busPhone=").append(this.getBusPhone()).append(";");
		sb.append("busMail=").append(this.getBusMail()).append(";");
		sb.append("busAddr=").append(this.getBusAddr()).append(";");
		sb.append("contactName=").append(this.getContactName()).append(";");
		sb.append("wapAddr=").append(this.getWapAddr()).append(";");
		sb.append("homeCity=").append(this.getHomeCity()).append(";");
		sb.append("desc=").append(this.getDesc()).append(";");
		sb.append("issticked=").append(this.issticked).append(";");
		sb.append("logoLen=").append(this.logoLen).append(";");
		sb.append("logo=").append(this.logo).append(";");
		
		sb.append(")");
		return sb.toString();
	}
	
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
		NetBits.putInt(bytes, off, this.issticked);
		// Replacing a null logo with an empty array matches the 0 that getData_Length counted,
		// which keeps the buffer size equal to the bytes written; it also changes the object's own
		// logo field.
		if(this.logo == null){
			this.logo = new byte[0];
		}
		// The length written comes from the array, so a value set through setLogoLen has no effect
		// on the encoding.
		NetBits.putInt(bytes, off, this.logo.length);
		NetBits.putBytes(bytes, off, this.logo, this.logo.length);
		return bytes;
	}
	

}
