/*
 * Organisation unit record that is only parsed. readBody reads an int id, an int parent id, a
 * short contact count, a name under a limit of 40, a full name under a limit of 300 and a short
 * sort value, storing each in a long field. deptDataVer is not on the wire and is set only through
 * its setter.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/** 组织单元信息,接收用 */
public class Dept205 implements MessageConstant, Serializable {    
    private static final long serialVersionUID = 282270181044334416L;
    
	/** 当前单元识别码 */
	private long deptId;
	/** 部门内联系人总数 */
	private long deptContactCount;
	/** 父单元识别码 */
	private long deptFid;
	/** 组织单元名称  */
	private String deptName;
	/** 组织单元全名 */
	private String fullName;
	/** 排序值 */
	private long sort;
	
	/** 组织单元版本号 */
	private long deptDataVer;
	
	/**
	 * 构造函数
	 */
	public Dept205(){
	}
	
	/**
	 * 构造函数
	 * @param deptId 组织单元识别码
	 * @param deptFid 父单元识别码
	 * @param deptContactCount 下级联系人个数
	 * @param deptName 组织单元名称
	 * @param fullName 组织单元全名
	 * @param sort 组织单元内排序编号
	 */
	public Dept205(int deptId,int deptFid,short deptContactCount,String deptName,String fullName,short sort){
		// Widens the int and short arguments into the long fields; deptDataVer keeps its default
		// of 0.
		this.deptId = deptId;
		this.deptFid = deptFid;
		this.deptContactCount = deptContactCount;
		this.deptName = deptName;
		this.fullName = fullName;
		this.sort = sort;
	}
	
	/**  部门内联系人总数 */
	public long getDeptContactCount() {
		return deptContactCount;
	}
	
	/**  组织单元版本号 */
	public long getDeptDataVer() {
		return deptDataVer;
	}

	/** 父单元识别码 */
	public long getDeptFid() {
		return deptFid;
	}

	/** 组织单元识别码 */
	public long getDeptId() {
		return deptId;
	}

	/** 组织单元名称 */
	public String getDeptName() {
		return deptName;
	}

	/** 组织单元全名 */
	public String getFullName() {
		return fullName;
	}

	/** 排序值 */
	public long getSort() {
		return sort;
	}

	/**
	 * Reads the fields in fixed order from the caller's offset and leaves the offset past the sort
	 * value, so records can be read back to back.
	 */
	public void readBody(byte[] data, OffSet offset){
		// getInt results sign-extend into the long fields, so a negative wire id stays negative.
		this.deptId = NetBits.getInt(data, offset);
		this.deptFid = NetBits.getInt(data, offset);
		// Shorts also widen with sign extension, so a wire value of -1 is stored as -1, not 65535.
		this.deptContactCount = NetBits.getShort(data, offset);
		this.deptName = NetBits.getString_MaxLen(data, offset, 40, (byte)0);
		// The full name is read from where the name read left the offset, under its own limit of
		// 300; sort is read last.
		this.fullName = NetBits.getString_MaxLen(data, offset, 300, (byte)0);
		this.sort = NetBits.getShort(data, offset);
	}

	/**  部门内联系人总数 */
	public void setDeptContactCount(long deptContactCount) {
		this.deptContactCount = deptContactCount;
	}
	
	/**  组织单元版本号 */
	public void setDeptDataVer(long deptDataVer) {
		this.deptDataVer = deptDataVer;
	}

	/** 父单元识别码 */
	public void setDeptFid(long deptFid) {
		this.deptFid = deptFid;
	}

	/** 当前单元识别码 */
	public void setDeptId(long deptId) {
		this.deptId = deptId;
	}

	/** 组织单元名称 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	/** 组织单元全名 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/** 排序值 */
	public void setSort(long sort) {
		this.sort = sort;
	}

	/**
	 * Lists the six wire fields in read order; deptDataVer is left out.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("deptId=").append(deptId).append(";");
		sb.append("deptFid=").append(deptFid).append(";");
		sb.append("deptContactCount=").append(deptContactCount).append(";");
		sb.append("deptName=").append(deptName).append(";");
		sb.append("fullName=").append(fullName).append(";");
		sb.append("sort=").append(sort).append(";");
		sb.append(")");
		return sb.toString();
	}

	public byte[] writeBody(){
		return null;
	}
}
