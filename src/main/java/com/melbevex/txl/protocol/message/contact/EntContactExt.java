/*
 * Carries a contact's extended details: sixteen optional text fields, each paired with a boolean
 * valid flag, plus a 16-bit updateFlag that packs those booleans. readBody decodes the record from
 * a byte array at a shared OffSet and then unpacks updateFlag into the booleans. writeBody does
 * the reverse: it repacks the booleans into updateFlag and encodes everything into a buffer sized
 * by getData_Length. The contact id exists as a raw int for the wire and a long for callers,
 * converted in each direction during read and write. Setters change only fields, so the wire flag
 * follows whatever booleans are set when writeBody runs.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactExt implements MessageConstant, Serializable
{
  private static final long serialVersionUID = 5155039110923473547L;
  /**
   * contactId_i is the 4-byte wire form. contactId is derived from it in readBody and is its
   * source in writeBody, so callers set contactId; contactId_i has no setter.
   */
  private int contactId_i;
  private long contactId;
  /**
   * One bit per optional field. Position 15 of the 16-character binary string is mobile and
   * position 0 is attr5; analyzeUpdateFlag and buildUpdateFlag both follow this order.
   */
  private short updateFlag;
  private String mobile;
  private String shortNum;
  private String officePhone;
  private String homePhone;
  private String officeAddr;
  private String homeAddr;
  private String qq;
  private String feixin;
  private String msn;
  private String perwebsite;
  private String fax;
  private String attr1;
  private String attr2;
  private String attr3;
  private String attr4;
  private String attr5;
  /**
   * All flags start false, so a field stays unflagged until updateFlag or a setter turns its flag
   * on.
   */
  private boolean mobileValid = false;

  private boolean shortNumValid = false;
  private boolean officePhoneValid = false;
  private boolean homePhoneValid = false;
  private boolean officeAddrValid = false;
  private boolean homeAddrValid = false;
  private boolean qqValid = false;
  private boolean feixinValid = false;
  private boolean msnValid = false;
  private boolean perwebsiteValid = false;
  private boolean faxValid = false;
  private boolean attr1Valid = false;
  private boolean attr2Valid = false;
  private boolean attr3Valid = false;
  private boolean attr4Valid = false;
  private boolean attr5Valid = false;

  public EntContactExt()
  {
  }

  /**
   * Fields not passed in are set to empty strings rather than left null, so the length and write
   * paths get a value for every string. The flags come from the supplied updateFlag, and
   * contactId_i is left for writeBody to compute from contactId.
   */
  EntContactExt(long contactId, short updateFlag, String mobile, String shortNum, String officePhone)
  {
    this.contactId = contactId;
    this.updateFlag = updateFlag;
    this.mobile = mobile;
    this.shortNum = shortNum;
    this.officePhone = officePhone;
    this.homePhone = "";
    this.officeAddr = "";
    this.homeAddr = "";
    this.qq = "";
    this.feixin = "";
    this.msn = "";
    this.perwebsite = "";
    this.fax = "";
    this.attr1 = "";
    this.attr2 = "";
    this.attr3 = "";
    this.attr4 = "";
    this.attr5 = "";

    analyzeUpdateFlag();
  }

  // The last character of the 16-bit binary string is the mobile flag, the first is attr5.
  private void analyzeUpdateFlag() {
    // The binary string must have at least 16 characters, because charAt(15) is read; a shorter
    // one would throw StringIndexOutOfBoundsException. Each check only sets a flag to true, so a
    // flag already true stays true even when its bit is 0, for example when readBody runs on an
    // object whose flags were set earlier.
    String flagStr = NetBits.shortToBinaryString(this.updateFlag);

    if (flagStr.charAt(15) == '1') {
      this.mobileValid = true;
    }
    if (flagStr.charAt(14) == '1') {
      this.shortNumValid = true;
    }
    if (flagStr.charAt(13) == '1') {
      this.officePhoneValid = true;
    }
    if (flagStr.charAt(12) == '1') {
      this.homePhoneValid = true;
    }
    if (flagStr.charAt(11) == '1') {
      this.officeAddrValid = true;
    }
    if (flagStr.charAt(10) == '1') {
      this.homeAddrValid = true;
    }
    if (flagStr.charAt(9) == '1') {
      this.qqValid = true;
    }
    if (flagStr.charAt(8) == '1') {
      this.feixinValid = true;
    }
    if (flagStr.charAt(7) == '1') {
      this.msnValid = true;
    }
    if (flagStr.charAt(6) == '1') {
      this.perwebsiteValid = true;
    }
    if (flagStr.charAt(5) == '1') {
      this.faxValid = true;
    }
    if (flagStr.charAt(4) == '1') {
      this.attr1Valid = true;
    }
    if (flagStr.charAt(3) == '1') {
      this.attr2Valid = true;
    }
    if (flagStr.charAt(2) == '1') {
      this.attr3Valid = true;
    }
    if (flagStr.charAt(1) == '1') {
      this.attr4Valid = true;
    }

    if (flagStr.charAt(0) == '1')
      this.attr5Valid = true;
  }

  /**
   * Rebuilds updateFlag from the booleans by prepending one character per field, starting with
   * mobile, so mobile ends up as the last character and attr5 as the first, matching
   * analyzeUpdateFlag. Example: with only mobileValid and qqValid true the string is
   * 0000000001000001, which parses to 65.
   */
  private void buildUpdateFlag()
  {
    String str = "";

    if (this.mobileValid) {
      str = "1" + str;
    } else {
      str = "0" + str;
    }

    if (this.shortNumValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.officePhoneValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.homePhoneValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.officeAddrValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.homeAddrValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.qqValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.feixinValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.msnValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.perwebsiteValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.faxValid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.attr1Valid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.attr2Valid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.attr3Valid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.attr4Valid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    if (this.attr5Valid) {
      str = "1" + str;
    }
    else {
      str = "0" + str;
    }

    // Parsing in base 2 gives a value from 0 to 65535, and the cast to short keeps the low 16
    // bits. A string starting with 1 therefore becomes negative: all sixteen flags true gives
    // 65535, which turns into -1.
    int inter = Integer.valueOf(str, 2).intValue();
    this.updateFlag = ((short)inter);
  }

  public String getAttr1()
  {
    return this.attr1;
  }

  public String getAttr2() {
    return this.attr2;
  }

  public String getAttr3() {
    return this.attr3;
  }

  public String getAttr4() {
    return this.attr4;
  }

  public String getAttr5() {
    return this.attr5;
  }

  public long getContactId() {
    return this.contactId;
  }

  /**
   * Computes the size of the encoded body. Each string is measured by NetBits.getUnfixedStringLen
   * with the same maximum that readBody and writeBody use for it, and 4 is added for contactId_i
   * and 2 for updateFlag. writeBody allocates exactly this many bytes, so any change to a field
   * width here must be matched in the put calls.
   */
  public int getData_Length()
  {
    int totallen = 0;
    totallen += NetBits.getUnfixedStringLen(this.mobile, 16);
    totallen += NetBits.getUnfixedStringLen(this.shortNum, 8);
    totallen += NetBits.getUnfixedStringLen(this.officePhone, 60);
    totallen += NetBits.getUnfixedStringLen(this.homePhone, 60);
    totallen += NetBits.getUnfixedStringLen(this.officeAddr, 100);
    totallen += NetBits.getUnfixedStringLen(this.homeAddr, 100);
    totallen += NetBits.getUnfixedStringLen(this.qq, 20);
    totallen += NetBits.getUnfixedStringLen(this.feixin, 50);
    totallen += NetBits.getUnfixedStringLen(this.msn, 50);
    totallen += NetBits.getUnfixedStringLen(this.perwebsite, 200);
    totallen += NetBits.getUnfixedStringLen(this.fax, 50);
    totallen += NetBits.getUnfixedStringLen(this.attr1, 250);
    totallen += NetBits.getUnfixedStringLen(this.attr2, 250);
    totallen += NetBits.getUnfixedStringLen(this.attr3, 250);
    totallen += NetBits.getUnfixedStringLen(this.attr4, 250);
    totallen += NetBits.getUnfixedStringLen(this.attr5, 250);
    totallen += 4;
    totallen += 2;
    return totallen;
  }

  public String getFax() {
    return this.fax;
  }

  public String getFeixin() {
    return this.feixin;
  }

  public String getHomeAddr() {
    return this.homeAddr;
  }

  public String getHomePhone() {
    return this.homePhone;
  }

  public String getMobile() {
    return this.mobile;
  }

  public String getMsn() {
    return this.msn;
  }

  public String getOfficeAddr() {
    return this.officeAddr;
  }

  public String getOfficePhone() {
    return this.officePhone;
  }

  public String getPerwebsite() {
    return this.perwebsite;
  }

  public String getQq() {
    return this.qq;
  }

  public String getShortNum() {
    return this.shortNum;
  }

  public boolean isAttr1Valid() {
    return this.attr1Valid;
  }

  public boolean isAttr2Valid() {
    return this.attr2Valid;
  }

  public boolean isAttr3Valid() {
    return this.attr3Valid;
  }

  public boolean isAttr4Valid() {
    return this.attr4Valid;
  }

  public boolean isAttr5Valid() {
    return this.attr5Valid;
  }

  public boolean isFaxValid() {
    return this.faxValid;
  }

  public boolean isFeixinValid() {
    return this.feixinValid;
  }

  public boolean isHomeAddrValid() {
    return this.homeAddrValid;
  }

  public boolean isHomePhoneValid() {
    return this.homePhoneValid;
  }

  public boolean isMobileValid() {
    return this.mobileValid;
  }

  public boolean isMsnValid() {
    return this.msnValid;
  }

  public boolean isOfficeAddrValid() {
    return this.officeAddrValid;
  }

  public boolean isOfficePhoneValid() {
    return this.officePhoneValid;
  }

  public boolean isPerwebsiteValid() {
    return this.perwebsiteValid;
  }

  public boolean isQqValid() {
    return this.qqValid;
  }

  public boolean isShortNumValid() {
    return this.shortNumValid;
  }

  /**
   * Consumes the record in the order writeBody produces it: an int id, a short flag, then the
   * sixteen strings with their maxima, each call advancing readpos. The booleans and contactId are
   * derived only at the end, from the updateFlag and contactId_i read first.
   */
  public void readBody(byte[] body, OffSet readpos) {
    this.contactId_i = NetBits.getInt(body, readpos);
    this.updateFlag = NetBits.getShort(body, readpos);
    this.mobile = NetBits.getString_MaxLen(body, readpos, 16, (byte) 0);
    this.shortNum = NetBits.getString_MaxLen(body, readpos, 8, (byte) 0);
    this.officePhone = NetBits.getString_MaxLen(body, readpos, 60, (byte) 0);
    this.homePhone = NetBits.getString_MaxLen(body, readpos, 60, (byte) 0);
    this.officeAddr = NetBits.getString_MaxLen(body, readpos, 100, (byte) 0);
    this.homeAddr = NetBits.getString_MaxLen(body, readpos, 100, (byte) 0);
    this.qq = NetBits.getString_MaxLen(body, readpos, 20, (byte) 0);
    this.feixin = NetBits.getString_MaxLen(body, readpos, 50, (byte) 0);
    this.msn = NetBits.getString_MaxLen(body, readpos, 50, (byte) 0);
    this.perwebsite = NetBits.getString_MaxLen(body, readpos, 200, (byte) 0);
    this.fax = NetBits.getString_MaxLen(body, readpos, 50, (byte) 0);
    this.attr1 = NetBits.getString_MaxLen(body, readpos, 250, (byte) 0);
    this.attr2 = NetBits.getString_MaxLen(body, readpos, 250, (byte) 0);
    this.attr3 = NetBits.getString_MaxLen(body, readpos, 250, (byte) 0);
    this.attr4 = NetBits.getString_MaxLen(body, readpos, 250, (byte) 0);
    this.attr5 = NetBits.getString_MaxLen(body, readpos, 250, (byte) 0);
    // Turns on the booleans whose bits are set in the flag just read.
    analyzeUpdateFlag();
    // Widens the wire int into the long that getContactId returns.
    this.contactId = NetBits.toUnsignedLong(this.contactId_i);
  }

  public void setAttr1(String attr1) {
    this.attr1 = attr1;
  }

  public void setAttr1Valid(boolean attr1Valid) {
    this.attr1Valid = attr1Valid;
  }

  public void setAttr2(String attr2) {
    this.attr2 = attr2;
  }

  public void setAttr2Valid(boolean attr2Valid) {
    this.attr2Valid = attr2Valid;
  }

  public void setAttr3(String attr3) {
    this.attr3 = attr3;
  }

  public void setAttr3Valid(boolean attr3Valid) {
    this.attr3Valid = attr3Valid;
  }

  public void setAttr4(String attr4) {
    this.attr4 = attr4;
  }

  public void setAttr4Valid(boolean attr4Valid) {
    this.attr4Valid = attr4Valid;
  }

  public void setAttr5(String attr5) {
    this.attr5 = attr5;
  }

  public void setAttr5Valid(boolean attr5Valid) {
    this.attr5Valid = attr5Valid;
  }

  public void setContactId(long contactId) {
    this.contactId = contactId;
  }

  public void setFax(String fax) {
    this.fax = fax;
  }

  public void setFaxValid(boolean faxValid) {
    this.faxValid = faxValid;
  }

  public void setFeixin(String feixin) {
    this.feixin = feixin;
  }

  public void setFeixinValid(boolean feixinValid) {
    this.feixinValid = feixinValid;
  }

  public void setHomeAddr(String homeAddr) {
    this.homeAddr = homeAddr;
  }

  public void setHomeAddrValid(boolean homeAddrValid) {
    this.homeAddrValid = homeAddrValid;
  }

  public void setHomePhone(String homePhone) {
    this.homePhone = homePhone;
  }

  public void setHomePhoneValid(boolean homePhoneValid) {
    this.homePhoneValid = homePhoneValid;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setMobileValid(boolean mobileValid) {
    this.mobileValid = mobileValid;
  }

  public void setMsn(String msn) {
    this.msn = msn;
  }

  public void setMsnValid(boolean msnValid) {
    this.msnValid = msnValid;
  }

  public void setOfficeAddr(String officeAddr) {
    this.officeAddr = officeAddr;
  }

  public void setOfficeAddrValid(boolean officeAddrValid) {
    this.officeAddrValid = officeAddrValid;
  }

  public void setOfficePhone(String officePhone) {
    this.officePhone = officePhone;
  }

  public void setOfficePhoneValid(boolean officePhoneValid) {
    this.officePhoneValid = officePhoneValid;
  }

  public void setPerwebsite(String perwebsite) {
    this.perwebsite = perwebsite;
  }

  public void setPerwebsiteValid(boolean perwebsiteValid) {
    this.perwebsiteValid = perwebsiteValid;
  }

  public void setQq(String qq) {
    this.qq = qq;
  }

  public void setQqValid(boolean qqValid) {
    this.qqValid = qqValid;
  }

  public void setShortNum(String shortNum) {
    this.shortNum = shortNum;
  }

  public void setShortNumValid(boolean shortNumValid) {
    this.shortNumValid = shortNumValid;
  }

  /**
   * Prints contactId rather than contactId_i, and shows updateFlag both as its binary string and
   * as the signed short in parentheses. The booleans follow after a || separator.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    sb.append("contactId=").append(this.contactId).append(";");
    String buf = NetBits.shortToBinaryString(this.updateFlag) + "(" + this.updateFlag + ")";

    sb.append("updateFlag=").append(buf).append(";");
    sb.append("mobile=").append(this.mobile).append(";");
    sb.append("shortNum=").append(this.shortNum).append(";");
    sb.append("officePhone=").append(this.officePhone).append(";");
    sb.append("homePhone=").append(this.homePhone).append(";");
    sb.append("officeAddr=").append(this.officeAddr).append(";");
    sb.append("homeAddr=").append(this.homeAddr).append(";");
    sb.append("qq=").append(this.qq).append(";");
    sb.append("feixin=").append(this.feixin).append(";");
    sb.append("msn=").append(this.msn).append(";");
    sb.append("perwebsite=").append(this.perwebsite).append(";");
    sb.append("fax=").append(this.fax).append(";");
    sb.append("attr1=").append(this.attr1).append(";");
    sb.append("attr2=").append(this.attr2).append(";");
    sb.append("attr3=").append(this.attr3).append(";");
    sb.append("attr4=").append(this.attr4).append(";");
    sb.append("attr5=").append(this.attr5).append(";");
    sb.append("||");
    sb.append("mobileValid=").append(this.mobileValid).append(";");
    sb.append("shortNumValid=").append(this.shortNumValid).append(";");
    sb.append("officePhoneValid=").append(this.officePhoneValid).append(";");
    sb.append("homePhoneValid=").append(this.homePhoneValid).append(";");
    sb.append("officeAddrValid=").append(this.officeAddrValid).append(";");
    sb.append("homeAddrValid=").append(this.homeAddrValid).append(";");
    sb.append("qqValid=").append(this.qqValid).append(";");
    sb.append("feixinValid=").append(this.feixinValid).append(";");
    sb.append("msnValid=").append(this.msnValid).append(";");
    sb.append("perwebsiteValid=").append(this.perwebsiteValid).append(";");
    sb.append("faxValid=").append(this.faxValid).append(";");
    sb.append("attr1Valid=").append(this.attr1Valid).append(";");
    sb.append("attr2Valid=").append(this.attr2Valid).append(";");
    sb.append("attr3Valid=").append(this.attr3Valid).append(";");
    sb.append("attr4Valid=").append(this.attr4Valid).append(";");
    sb.append("attr5Valid=").append(this.attr5Valid).append(";");
    sb.append(")");
    return sb.toString();
  }

  /**
   * Serializes the current state. contactId_i and updateFlag are recomputed first, so changes made
   * to the valid booleans through setters reach the output, and any updateFlag value from the
   * constructor or readBody is replaced.
   */
  public byte[] writeBody()
  {
    // NetBits.toSignedInt turns the long id into the int that is written, so a value set through
    // setContactId reaches the wire.
    this.contactId_i = NetBits.toSignedInt(this.contactId);
    buildUpdateFlag();
    OffSet writepos = new OffSet(0);
    // The buffer length comes from getData_Length, so the put calls below must write exactly the
    // sizes it counts; writepos starts at 0 and each put advances it.
    byte[] data = new byte[getData_Length()];
    NetBits.putInt(data, writepos, this.contactId_i);
    NetBits.putShort(data, writepos, this.updateFlag);
    // Each string uses the same maximum and 0 byte argument as the matching getString_MaxLen call
    // in readBody, and the same order.
    NetBits.putString_MaxLen(data, writepos, this.mobile, 16, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.shortNum, 8, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.officePhone, 60, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.homePhone, 60, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.officeAddr, 100, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.homeAddr, 100, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.qq, 20, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.feixin, 50, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.msn, 50, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.perwebsite, 200, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.fax, 50, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.attr1, 250, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.attr2, 250, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.attr3, 250, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.attr4, 250, (byte) 0);
    NetBits.putString_MaxLen(data, writepos, this.attr5, 250, (byte) 0);
    return data;
  }
}
