/*
 * Holds one contact record decoded from a binary message body whose layout depends on a protocol
 * version byte. readBody consumes the fields in a fixed order from a shared OffSet cursor, and
 * getData_Length sizes the same layout from the current field values. Both methods branch on
 * protoVersion 0 for the width of the contact id. The remaining members are plain accessors, and
 * toString gives a bracketed dump for logs.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactBaseInc332 implements MessageConstant, Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Filled by a getInt read in readBody even though it is held as a long.
   */
  private long deptId;
  /**
   * contactId is the value callers read in every version. contactId_i is set by readBody only when
   * protoVersion is not 0, so for version 0 it keeps its previous value (0 on a fresh object).
   */
  private long contactId;
  private int contactId_i;
  private byte photoUpdate;
  private byte extUpdate;
  private String name;
  private String phone;
  private String email;
  private String position;
  private String firstNamePy;
  private String firstNameNum;
  private String fullNamePy;
  private String fullNameNum;
  private int sort;
  private int viewLev;
  private int openLev;
  private int status;

  public long getContactId()
  {
    return this.contactId;
  }

  public int getContactId_i()
  {
    return this.contactId_i;
  }

  /**
   * Sums the size of each string, using the same maximum lengths that readBody passes to
   * getString_MaxLen, plus a fixed part for the numeric fields. Example: for protoVersion 0 the
   * fixed part is 8 + 4 + 1 + 1 + 4*4 = 30 bytes; for any other version the id takes 4, so the
   * fixed part is 26.
   */
  public int getData_Length(byte protoVersion)
  {
    int len = 0;
    len += NetBits.getUnfixedStringLen(this.name, 10);
    len += NetBits.getUnfixedStringLen(this.phone, 16);
    len += NetBits.getUnfixedStringLen(this.email, 40);
    len += NetBits.getUnfixedStringLen(this.position, 40);
    len += NetBits.getUnfixedStringLen(this.firstNamePy, 200);
    len += NetBits.getUnfixedStringLen(this.firstNameNum, 200);
    len += NetBits.getUnfixedStringLen(this.fullNamePy, 200);
    len += NetBits.getUnfixedStringLen(this.fullNameNum, 200);

    // Mirrors readBody: version 0 carries contactId as a long, and other versions carry it as an
    // int.
    if (protoVersion == 0)
      len += 8;
    else {
      len += 4;
    }

    // The remaining constants pair with deptId, the two byte flags and the four trailing ints
    // (sort, viewLev, openLev, status), in the order readBody reads them.
    len += 4;

    len += 1;

    len += 1;
    len += 4;
    len += 4;
    len += 4;
    len += 4;

    return len;
  }

  public long getDeptId()
  {
    return this.deptId;
  }

  public String getEmail()
  {
    return this.email;
  }

  public byte getExtUpdate() {
    return this.extUpdate;
  }

  public String getFirstNameNum()
  {
    return this.firstNameNum;
  }

  public String getFirstNamePy()
  {
    return this.firstNamePy;
  }

  public String getFullNameNum()
  {
    return this.fullNameNum;
  }

  public String getFullNamePy()
  {
    return this.fullNamePy;
  }

  public String getName()
  {
    return this.name;
  }

  public int getOpenLev()
  {
    return this.openLev;
  }

  public String getPhone()
  {
    return this.phone;
  }

  public byte getPhotoUpdate() {
    return this.photoUpdate;
  }

  public String getPosition()
  {
    return this.position;
  }

  public int getSort()
  {
    return this.sort;
  }

  public int getStatus()
  {
    return this.status;
  }

  public int getViewLev()
  {
    return this.viewLev;
  }

  /**
   * Reads the fields strictly in wire order, each call advancing readpos, so the caller's OffSet
   * ends just past this record. Reordering any line would shift every later field.
   */
  public void readBody(byte[] body, OffSet readpos, byte protoVersion) {
    this.deptId = NetBits.getInt(body, readpos);

    if (protoVersion == 0) {
      this.contactId = NetBits.getLong(body, readpos);
    }
    else {
      // The 32-bit id is kept raw in contactId_i and widened through NetBits.toUnsignedLong into
      // contactId, so callers can use one field whatever the version.
      this.contactId_i = NetBits.getInt(body, readpos);
      this.contactId = NetBits.toUnsignedLong(this.contactId_i);
    }

    this.photoUpdate = NetBits.getByte(body, readpos);
    this.extUpdate = NetBits.getByte(body, readpos);
    // Each string has its own maximum length; these maxima must stay equal to the ones in
    // getData_Length, or the computed size and the bytes consumed disagree.
    this.name = NetBits.getString_MaxLen(body, readpos, 10, (byte) 0);
    this.phone = NetBits.getString_MaxLen(body, readpos, 16, (byte) 0);
    this.email = NetBits.getString_MaxLen(body, readpos, 40, (byte) 0);
    this.position = NetBits.getString_MaxLen(body, readpos, 40, (byte) 0);
    this.firstNamePy = NetBits.getString_MaxLen(body, readpos, 200, (byte) 0);
    this.firstNameNum = NetBits.getString_MaxLen(body, readpos, 200, (byte) 0);
    this.fullNamePy = NetBits.getString_MaxLen(body, readpos, 200, (byte) 0);
    this.fullNameNum = NetBits.getString_MaxLen(body, readpos, 200, (byte) 0);
    this.sort = NetBits.getInt(body, readpos);
    this.viewLev = NetBits.getInt(body, readpos);
    this.openLev = NetBits.getInt(body, readpos);
    this.status = NetBits.getInt(body, readpos);
  }

  public void setContactId(long contactId) {
    this.contactId = contactId;
  }

  public void setContactId_i(int contactId_i) {
    this.contactId_i = contactId_i;
  }

  public void setDeptId(long deptId) {
    this.deptId = deptId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setExtUpdate(byte extUpdate) {
    this.extUpdate = extUpdate;
  }

  public void setFirstNameNum(String firstNameNum) {
    this.firstNameNum = firstNameNum;
  }

  public void setFirstNamePy(String firstNamePy) {
    this.firstNamePy = firstNamePy;
  }

  public void setFullNameNum(String fullNameNum) {
    this.fullNameNum = fullNameNum;
  }

  public void setFullNamePy(String fullNamePy) {
    this.fullNamePy = fullNamePy;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOpenLev(int openLev) {
    this.openLev = openLev;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPhotoUpdate(byte photoUpdate) {
    this.photoUpdate = photoUpdate;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setViewLev(int viewLev) {
    this.viewLev = viewLev;
  }

  /**
   * Shows both id forms, with contactId last, so a version-0 record shows contactId_i as whatever
   * it held before readBody ran.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("EntContactBaseInc332 [");
    sb.append("deptId=").append(this.deptId).append(", ");
    sb.append("contactId_i=").append(this.contactId_i).append(", ");
    sb.append("photoUpdate=").append(this.photoUpdate).append(", ");
    sb.append("extUpdate=").append(this.extUpdate).append(", ");
    sb.append("name=").append(this.name).append(", ");
    sb.append("phone=").append(this.phone).append(", ");
    sb.append("email=").append(this.email).append(", ");
    sb.append("position=").append(this.position).append(", ");
    sb.append("firstNamePy=").append(this.firstNamePy).append(", ");
    sb.append("firstNameNum=").append(this.firstNameNum).append(", ");
    sb.append("fullNamePy=").append(this.fullNamePy).append(", ");
    sb.append("fullNameNum=").append(this.fullNameNum).append(", ");
    sb.append("sort=").append(this.sort).append(", ");
    sb.append("viewLev=").append(this.viewLev).append(", ");
    sb.append("openLev=").append(this.openLev).append(",");
    sb.append("status=").append(this.status).append(", ");
    sb.append("contactId=").append(this.contactId).append("]");
    return sb.toString();
  }

  public byte[] writeBody(byte protoVersion)
  {
    return null;
  }
}
