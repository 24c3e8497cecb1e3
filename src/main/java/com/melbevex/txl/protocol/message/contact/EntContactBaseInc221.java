/*
 * Holds one contact record of the accelerated incremental command, with a 4-byte sort value after
 * the eight bounded strings, and serialises it with NetBits through an OffSet cursor. lib_type
 * picks an 8-byte contact id for 0 and a 4-byte one otherwise, and getData_Length, readBody and
 * writeBody share that choice and the field order. status, viewLev and openLev have getters and
 * setters but are neither read nor written by the byte methods, so they do not survive a writeBody
 * and readBody round trip.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/**
 * 加速通讯录增量命令：记录头数据结构
 */
public class EntContactBaseInc221 implements MessageConstant,Serializable{

	private static final long serialVersionUID = 1L;
    private int   deptId ;         //4
    /**
     * 对象Id,部门（车间）内唯一,是事实上的联系人ID.
     */
    private long   contactId ;     //8
    
    /**
     * Holds the 4-byte form of contactId, used only when lib_type is not 0.
     */
    private int   contactIdInt ;     //4
    private byte   photoUpdate ;   //1
    private byte   extUpdate ;     //1
    private String name ;  //10
    private String phone ;  //16
    private String email ;  //40
    private String position ;  //40
    private String firstNamePy ;  //200
    private String firstNameNum ;  //200
    private String fullNamePy ;  //200
    private String fullNameNum ;  //200
    /**
     * 排序
     */
    private int sort;//4
    /**
     * 状态
     */
    private int status;
    /**
     * 可见性
     */
    private int viewLev;
    /**
     * 创建范围
     */
    private int openLev;
    
    public EntContactBaseInc221(){
    }
    /**
     * The fixed part is 4+8+1+1, less 4 for a non-zero lib_type, plus 4 for sort. That gives 18
     * bytes for lib_type 0 and 14 otherwise, before the strings are added.
     */
    public int getData_Length(byte lib_type){
    	int len = 0;
        len += NetBits.getUnfixedStringLen(name, 10);
        len += NetBits.getUnfixedStringLen(phone, 16);
        len += NetBits.getUnfixedStringLen(email, 40);
        len += NetBits.getUnfixedStringLen(position, 40);
        len += NetBits.getUnfixedStringLen(firstNamePy, 200); 
        len += NetBits.getUnfixedStringLen(firstNameNum, 200);
        len += NetBits.getUnfixedStringLen(fullNamePy, 200); 
        len += NetBits.getUnfixedStringLen(fullNameNum, 200);
        len += (4+8+1+1);
        // lib_type非0时联系人ID为4字节
        if(lib_type!=0){
        	len -=4;
        }
        // Space for sort, the last field writeBody puts. status, viewLev and openLev get no space.
        len += 4;
        return len;
    }
    public int getDeptId() {
		return deptId;
	}
	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}
	public long getContactId() {
		return contactId;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public byte getPhotoUpdate() {
		return photoUpdate;
	}
	public void setPhotoUpdate(byte photoUpdate) {
		this.photoUpdate = photoUpdate;
	}
	public byte getExtUpdate() {
		return extUpdate;
	}
	public void setExtUpdate(byte extUpdate) {
		this.extUpdate = extUpdate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getFirstNamePy() {
		return firstNamePy;
	}
	public void setFirstNamePy(String firstNamePy) {
		this.firstNamePy = firstNamePy;
	}
	public String getFirstNameNum() {
		return firstNameNum;
	}
	public void setFirstNameNum(String firstNameNum) {
		this.firstNameNum = firstNameNum;
	}
	public String getFullNamePy() {
		return fullNamePy;
	}
	public void setFullNamePy(String fullNamePy) {
		this.fullNamePy = fullNamePy;
	}
	public String getFullNameNum() {
		return fullNameNum;
	}
	public void setFullNameNum(String fullNameNum) {
		this.fullNameNum = fullNameNum;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
    public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getViewLev() {
		return viewLev;
	}
	public void setViewLev(int viewLev) {
		this.viewLev = viewLev;
	}
	public int getOpenLev() {
		return openLev;
	}
	public void setOpenLev(int openLev) {
		this.openLev = openLev;
	}
	/**
	 * lib_type must match the writer's, because it decides whether 8 or 4 bytes are consumed for
	 * the id, and that shifts every later field including sort.
	 */
	public void readBody(byte[] buf,OffSet offset,byte lib_type){
    	deptId=NetBits.getInt(buf, offset);
    	if(lib_type==0){
    		contactId=NetBits.getLong(buf, offset);
    	}else{
    		contactIdInt=NetBits.getInt(buf, offset);
    		// The 4-byte id is widened into the long field through NetBits.toUnsignedLong.
    		contactId = NetBits.toUnsignedLong(contactIdInt);
    	}
    	photoUpdate=NetBits.getByte(buf, offset);
    	extUpdate=NetBits.getByte(buf,offset);
    	name = NetBits.getString_MaxLen(buf, offset, 10,(byte)0);
    	phone = NetBits.getString_MaxLen(buf, offset, 16,(byte)0);
    	email = NetBits.getString_MaxLen(buf, offset, 40,(byte)0);
    	position = NetBits.getString_MaxLen(buf, offset, 40,(byte)0);
    	firstNamePy = NetBits.getString_MaxLen(buf, offset, 200,(byte)0);
    	firstNameNum = NetBits.getString_MaxLen(buf, offset, 200,(byte)0);
    	fullNamePy = NetBits.getString_MaxLen(buf, offset, 200,(byte)0);
    	fullNameNum = NetBits.getString_MaxLen(buf, offset, 200,(byte)0);
    	// sort is read last, after the four 200-width strings, matching the order writeBody uses.
    	sort = NetBits.getInt(buf, offset);
    }

	/**
	 * Prints status and sort but neither viewLev nor openLev.
	 */
	public String toString(){
    	StringBuffer sb=new StringBuffer();
    	sb.append("(")
    	  .append("deptId=").append(deptId).append(";")
    	  .append("contactId=").append(contactId).append(";")
    	  .append("photoUpdate=").append(photoUpdate).append(";")
    	  .append("extUpdate=").append(extUpdate).append(";")
    	  .append("name=").append(name).append(";")
    	  .append("phone=").append(phone).append(";")
    	  .append("email=").append(email).append(";")
    	  .append("position=").append(position).append(";")
    	  .append("firstNamePy=").append(firstNamePy).append(";")
    	  .append("firstNameNum=").append(firstNameNum).append(";")
    	  .append("fullNamePy=").append(fullNamePy).append(";")
    	  .append("fullNameNum=").append(fullNameNum).append(";")
    	  .append("status=").append(status).append(";")
    	  .append("sort=").append(sort).append(";")
    	  .append(")");
    	  return sb.toString();
    }

    /**
     * Builds a buffer sized by getData_Length for the same lib_type and fills it in the order
     * readBody reads.
     */
    public byte[] writeBody(byte lib_type){
    	if(lib_type!=0){
    		// Only the 4-byte path needs the narrowed id. For lib_type 0 the long is written
    		// directly.
    		contactIdInt=NetBits.toSignedInt(contactId);
    	}
    	OffSet offset=new OffSet(0);
    	byte[] buf=new byte[getData_Length(lib_type)];
    	NetBits.putInt(buf, offset, deptId);
    	if(lib_type!=0){
    		NetBits.putInt(buf, offset, contactIdInt);
    	}else{
    		NetBits.putLong(buf, offset, contactId);
    	}
    	NetBits.putByte(buf, offset, photoUpdate);
    	NetBits.putByte(buf, offset, extUpdate);
    	NetBits.putString_MaxLen(buf, offset, name,10,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, phone,16,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, email,40,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, position,40,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, firstNamePy,200,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, firstNameNum,200,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, fullNamePy,200,(byte)0);
    	NetBits.putString_MaxLen(buf, offset, fullNameNum,200,(byte)0);
    	// sort closes the record and uses the 4 bytes getData_Length added for it.
    	NetBits.putInt(buf, offset, sort);
    	return buf;
    }
}
