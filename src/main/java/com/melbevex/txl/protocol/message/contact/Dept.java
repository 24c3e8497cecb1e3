/*
 * Organisation unit record whose wire layout depends on a request type and a client version.
 * writeBody asks getData_Length for the exact size under the same two arguments, always writes
 * deptId and deptFid, then picks one of three tails: count plus a name up to 40, a name up to 40,
 * or a name up to 20. readBody takes no such arguments and parses only the count-plus-40 layout.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/** 组织单元信息 */
public class Dept implements MessageConstant, Serializable {    
    private static final long serialVersionUID = 282270181044334416L;
    
	/** 组织单元识别码 */
	private int deptId;
	/** 父单元识别码 */
	private int deptFid;
	/** 部门内联系人数 */
	private short deptContactCount;
	/** 组织单元名称 */
	private String deptName;

	/**
	 * 构造函数
	 */
	public Dept(){
	}
	
	/**
	 * 构造函数
	 * @param deptId 组织单元识别码
	 * @param deptFid 父单元识别码
	 * @param deptContactCount 部门内联系人数
	 * @param deptName 组织单元名称
	 */
	public Dept(int deptId,int deptFid,short deptContactCount,String deptName){
		this.deptId = deptId;
		this.deptFid = deptFid;
		this.deptContactCount = deptContactCount;
		this.deptName = deptName;
	}

	/** 长度随请求类型和客户端版本而定 */
	public int getData_Length(byte request_type, short clientSdkVer){
		int len=0;
		// Only request type 0 varies by version; any other type uses the full layout below,
		// whatever clientSdkVer is.
		if(request_type == 0){
			// Versions 8192 and up get 4 + 4 + 2 bytes plus the name under a limit of 40.
			if(clientSdkVer >= 8192){
				len = len + 4;//deptId
				len = len + 4;//deptFid
				len = len + 2;//deptContactCount
				len = len + NetBits.getUnfixedStringLen(this.deptName, 40);
			}else if(clientSdkVer >= 4360){
				len = len + 4;//deptId
				len = len + 4;//deptFid
				len = len + NetBits.getUnfixedStringLen(this.deptName, 40);
			}else{
				len = len + 4;//deptId
				len = len + 4;//deptFid
				len = len + NetBits.getUnfixedStringLen(this.deptName, 20);
			}
		}else{
			len = len + 4;//deptId
			len = len + 4;//deptFid
			len = len + 2;//deptContactCount
			len = len + NetBits.getUnfixedStringLen(this.deptName, 40);
		}
		return len;
	}
	
	/** 组织单元识别码 */
	public int getDeptId() {
		return deptId;
	}
	
	/** 父单元识别码 */
	public int getDeptFid() {
		return deptFid;
	}

	/** 部门内联系人数 */
	public short getDeptContactCount() {
		return deptContactCount;
	}

	/** 组织单元名称 */
	public String getDeptName() {
		return deptName;
	}

	/**
	 * Assumes the layout with the count and the limit of 40, which writeBody emits for a nonzero
	 * type or for version 8192 and up.
	 */
	public void readBody(byte[] data, OffSet offset){
		this.deptId = NetBits.getInt(data, offset);
		this.deptFid = NetBits.getInt(data, offset);
		this.deptContactCount = NetBits.getShort(data, offset);
		this.deptName = NetBits.getString_MaxLen(data, offset, 40, (byte)0);
	}

	/** 部门内联系人数 */
	public void setDeptContactCount(short deptContactCount) {
		this.deptContactCount = deptContactCount;
	}

	/** 父单元识别码 */
	public void setDeptFid(int deptFid) {
		this.deptFid = deptFid;
	}

	/** 组织单元识别码 */
	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	/** 组织单元名称 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("deptId=").append(deptId).append(";");
		sb.append("deptFid=").append(deptFid).append(";");
		sb.append("deptContactCount=").append(deptContactCount).append(";");
		sb.append("deptName=").append(deptName).append(";");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Each branch here must mirror the branch with the same condition in getData_Length, or the
	 * allocated buffer and the bytes written differ in size.
	 */
	public byte[] writeBody(byte request_type, short clientSdkVer){
		OffSet offset = new OffSet(0);
		byte[] data = new byte[this.getData_Length(request_type,clientSdkVer)];
			
		NetBits.putInt(data,offset,this.deptId);
		NetBits.putInt(data,offset,this.deptFid);
		if(request_type == 0){
			if(clientSdkVer >= 8192){
				NetBits.putShort(data,offset,this.deptContactCount);
				NetBits.putString_MaxLen(data, offset, this.deptName, 40, (byte)0);
			}else if(clientSdkVer >= 4360){
				NetBits.putString_MaxLen(data, offset, this.deptName, 40, (byte)0);
			}else{
				NetBits.putString_MaxLen(data, offset, this.deptName, 20, (byte)0);
			}
		}else{
			NetBits.putShort(data,offset,this.deptContactCount);
			NetBits.putString_MaxLen(data, offset, this.deptName, 40, (byte)0);
		}
		return data;
	}

}
