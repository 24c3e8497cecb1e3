/*
 * Department entry that carries a full path string and a sort value in addition to the fields of
 * DeptInc; the numeric fields are stored as long. The constructor takes int and short arguments
 * and widens them into the long fields. getData_Length counts a fixed wire size for the numbers,
 * whatever their long storage. That size is 4 for the id, 4 for the parent id and 2 for the member
 * count. It then adds the name capped at 40, the full path capped at 300, and 2 bytes for the sort
 * value.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class DeptInc205 implements MessageConstant, Serializable {
   private static final long serialVersionUID = -8109818057509873272L;
   private long deptId; // 部门编号
   private long deptFid; // 父部门编号
   private long deptContactCount; // 部门下人员数量
   private String deptName; // 部门名称
   private String fullName;// 部门全路径
   /**
    * Sort key; like the member count, getData_Length counts it as 2 bytes.
    */
   private long sort;

   public DeptInc205() {
   }

   public DeptInc205(int deptId, int deptFid, short deptContactCount, String deptName, String fullName, short sort) {
      this.deptId = deptId;
      this.deptFid = deptFid;
      this.deptContactCount = deptContactCount;
      this.deptName = deptName;
      this.fullName = fullName;
      this.sort = sort;
   }

   public int getData_Length() {
      int data_Length = 0;
      data_Length += 4;

      data_Length += 4;

      data_Length += 2;

      data_Length += NetBits.getUnfixedStringLen(deptName, 40);

      // The full path is sized against a cap of 300, so a long path weighs far more in the total
      // than the 40-capped name.
      data_Length += NetBits.getUnfixedStringLen(fullName, 300);

      data_Length += 2;
      return data_Length;
   }

   public long getDeptContactCount() {
      return this.deptContactCount;
   }

   public long getDeptFid() {
      return this.deptFid;
   }

   public long getDeptId() {
      return this.deptId;
   }

   public String getDeptName() {
      return this.deptName;
   }

   public String getFullName() {
      return this.fullName;
   }

   public long getSort() {
      return this.sort;
   }

   public void readBody(byte[] body, OffSet offSet) {
   }

   public void setDeptContactCount(long deptContactCount) {
      this.deptContactCount = deptContactCount;
   }

   public void setDeptFid(long deptFid) {
      this.deptFid = deptFid;
   }

   public void setDeptId(long deptId) {
      this.deptId = deptId;
   }

   public void setDeptName(String deptName) {
      this.deptName = deptName;
   }

   public void setFullName(String fullName) {
      this.fullName = fullName;
   }

   public void setSort(long sort) {
      this.sort = sort;
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();

      buffer.append("(");
      buffer.append("deptId=").append(this.deptId).append(";");
      buffer.append("deptFid=").append(this.deptFid).append(";");
      buffer.append("deptContactCount=").append(this.deptContactCount).append(";");
      buffer.append("deptName=").append(this.deptName).append(";");
      buffer.append("fullName=").append(this.fullName).append(";");
      buffer.append("sort=").append(this.sort).append(";");
      buffer.append(")");

      return buffer.toString();
   }

   public byte[] writeBody() {
      return null;
   }
}
