/*
 * Holds one contact's extended details (a 16-bit update flag, contact and department IDs and
 * sixteen text fields) and decodes them from a byte buffer. readBody reads two ints, a short and
 * then the sixteen strings in a fixed order, each with its own length limit, moving the caller's
 * OffSet forward as it goes. The sixteen flag bits match the sixteen *Valid booleans one to one:
 * analyzeUpdateFlag turns bits into booleans at the end of the constructor and of readBody, and
 * buildUpdateFlag packs the booleans back into a short. getData_Length sizes a record from the
 * same limits, and the setters change one field at a time without touching the flag or the
 * booleans.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class NewEntContactExt implements MessageConstant,Serializable
{  
	
	private static final long serialVersionUID = 5155039110923473547L;
	
	//数据字段有效标识，从bit0起依次为手机，短号，办公电话，家庭电话，办公地址，家庭地址，QQ，飞信，MSN，个人网址，传真，attr1至attr5。1为有效，0为无效。
	private short updateFlag;
	/**
	 * Set by the constructor or setContactId, or after decoding from contactId_i.
	 */
	private long contactId;
	/**
	 * Stored as a long, although the buffer carries an int and the constructor takes an int.
	 */
	private long deptId;
	/**
	 * Raw 32-bit contact ID as read from the buffer; readBody keeps it only to derive contactId.
	 */
	private int contactId_i;
	
	/**
	 * Each string has its own read limit in readBody and getData_Length: mobile 16, shortNum 8,
	 * the two phones 60, the two addresses 100, qq 20, feixin, msn and fax 50, perwebsite 200 and
	 * attr1 to attr5 250.
	 */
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
	
    //各字段是否有效标识。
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

	
	
	/**
	 * Takes only the first three text fields. The other thirteen start as empty strings rather
	 * than null, so toString and getData_Length see "" for them. The int deptId is widened into
	 * the long field.
	 */
	NewEntContactExt(long contactId, int deptId,short updateFlag, String mobile, String shortNum, String officePhone)
	{
		this.contactId = contactId;
		this.deptId = deptId;
		this.updateFlag = updateFlag;
		this.mobile = mobile;
		this.shortNum =shortNum;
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
		// Runs last so the booleans follow the flag passed in; a zero bit leaves its boolean at
		// the false default.
		analyzeUpdateFlag();
	}
	
	
	/**
	 * Fields must be read in exactly this order and with these limits, the same ones
	 * getData_Length uses; a change to any limit shifts every later field in the buffer.
	 */
	public void readBody(byte[] data, OffSet offset)
	{   
		// The contact ID arrives as an int and waits in contactId_i; the long contactId is set
		// from it only at the end of this method.
		contactId_i = NetBits.getInt(data, offset);
		// Plain Java widening keeps the sign here, so an int of 0xFFFFFFFF becomes -1, while
		// contactId is converted through NetBits.toUnsignedLong instead.
		deptId = NetBits.getInt(data, offset);
		updateFlag = NetBits.getShort(data, offset);
        // Each string is read with a maximum length and a 0x00 terminator byte from the shared
        // offset, so the position after one string is where the next begins.
        mobile = NetBits.getString_MaxLen(data, offset, 16, (byte)0x00);
        shortNum = NetBits.getString_MaxLen(data, offset, 8, (byte)0x00);
        officePhone = NetBits.getString_MaxLen(data, offset, 60, (byte)0x00);
        homePhone = NetBits.getString_MaxLen(data, offset, 60, (byte)0x00);
        officeAddr = NetBits.getString_MaxLen(data, offset, 100, (byte)0x00);
        homeAddr = NetBits.getString_MaxLen(data, offset, 100, (byte)0x00);
        qq = NetBits.getString_MaxLen(data, offset, 20, (byte)0x00);
        feixin = NetBits.getString_MaxLen(data, offset, 50, (byte)0x00);
        msn = NetBits.getString_MaxLen(data, offset, 50, (byte)0x00);
        perwebsite = NetBits.getString_MaxLen(data, offset, 200, (byte)0x00);
        fax = NetBits.getString_MaxLen(data, offset, 50, (byte)0x00);
        // The five attr fields share the same 250 limit.
        attr1 =  NetBits.getString_MaxLen(data, offset, 250, (byte)0x00);
        attr2 =  NetBits.getString_MaxLen(data, offset, 250, (byte)0x00);
        attr3 =  NetBits.getString_MaxLen(data, offset, 250, (byte)0x00);
        attr4 =  NetBits.getString_MaxLen(data, offset, 250, (byte)0x00);
        attr5 =  NetBits.getString_MaxLen(data, offset, 250, (byte)0x00);
        // The booleans can only be derived once updateFlag has been read. A boolean that is
        // already true from an earlier call stays true, because analyzeUpdateFlag never sets one
        // to false.
        analyzeUpdateFlag();
        // Done after all reads, so contactId_i already holds the value taken from the buffer.
        contactId =  NetBits.toUnsignedLong(contactId_i);
	}

	
	public byte[] writeBody()
	{
		return null;
	}
	
	/**
	 * Adds, for each of the sixteen strings, what NetBits.getUnfixedStringLen reports under the
	 * same limit readBody uses, then adds the fixed part. A null string field, as left by the
	 * no-argument constructor, is passed to getUnfixedStringLen as is.
	 */
	public int getData_Length()
	{
		int len = 0;       
		len += NetBits.getUnfixedStringLen(mobile, 16);
		len += NetBits.getUnfixedStringLen(shortNum, 8);
		len += NetBits.getUnfixedStringLen(officePhone, 60);
		len += NetBits.getUnfixedStringLen(homePhone, 60);
		len += NetBits.getUnfixedStringLen(officeAddr, 100);
		len += NetBits.getUnfixedStringLen(homeAddr, 100);
		len += NetBits.getUnfixedStringLen(qq, 20);
		len += NetBits.getUnfixedStringLen(feixin, 50);
		len += NetBits.getUnfixedStringLen(msn, 50);
		len += NetBits.getUnfixedStringLen(perwebsite, 200);
		len += NetBits.getUnfixedStringLen(fax, 50);
		len += NetBits.getUnfixedStringLen(attr1 , 250);
		len += NetBits.getUnfixedStringLen(attr2 , 250);
		len += NetBits.getUnfixedStringLen(attr3 , 250);
		len += NetBits.getUnfixedStringLen(attr4 , 250);
		len += NetBits.getUnfixedStringLen(attr5 , 250);	
		// 8 + 1 + 1 makes ten bytes, the same count readBody takes for its two ints and one short
		// before the strings.
		len += 8 + 1 + 1;
		return len;
	}


	/**
	 * Prints every value as a name=value; pair inside parentheses, then a || separator, then every
	 * *Valid boolean in the same form.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append("contactId=").append(contactId).append(";");
		buffer.append("deptId=").append(deptId).append(";");
		// Shows the flag as its binary string followed by the decimal value in brackets, so a flag
		// of 5 ends with (5).
		buffer.append("updateFlag=").append(NetBits.shortToBinaryString(updateFlag)+"("+updateFlag+")").append(";");
		buffer.append("mobile=").append(mobile).append(";");
        buffer.append("shortNum=").append(shortNum).append(";");
        buffer.append("officePhone=").append(officePhone).append(";");
        buffer.append("homePhone=").append(homePhone).append(";");
        buffer.append("officeAddr=").append(officeAddr).append(";");
        buffer.append("homeAddr=").append(homeAddr).append(";");
        buffer.append("qq=").append(qq).append(";");
        buffer.append("feixin=").append(feixin).append(";");
        buffer.append("msn=").append(msn).append(";");
        buffer.append("perwebsite=").append(perwebsite).append(";");
        buffer.append("fax=").append(fax).append(";");
        buffer.append("attr1=").append(attr1).append(";");
        buffer.append("attr2=").append(attr2).append(";");
        buffer.append("attr3=").append(attr3).append(";");
        buffer.append("attr4=").append(attr4).append(";");
        buffer.append("attr5=").append(attr5).append(";");
        buffer.append("||");
        buffer.append("mobileValid=").append(mobileValid).append(";");
        buffer.append("shortNumValid=").append(shortNumValid).append(";");
        buffer.append("officePhoneValid=").append(officePhoneValid).append(";");
        buffer.append("homePhoneValid=").append(homePhoneValid).append(";");
        buffer.append("officeAddrValid=").append(officeAddrValid).append(";");
        buffer.append("homeAddrValid=").append(homeAddrValid).append(";");
        buffer.append("qqValid=").append(qqValid).append(";");
        buffer.append("feixinValid=").append(feixinValid).append(";");
        buffer.append("msnValid=").append(msnValid).append(";");
        buffer.append("perwebsiteValid=").append(perwebsiteValid).append(";");
        buffer.append("faxValid=").append(faxValid).append(";");
        buffer.append("attr1Valid=").append(attr1Valid).append(";");
        buffer.append("attr2Valid=").append(attr2Valid).append(";");
        buffer.append("attr3Valid=").append(attr3Valid).append(";");
        buffer.append("attr4Valid=").append(attr4Valid).append(";");
        buffer.append("attr5Valid=").append(attr5Valid).append(";");
		buffer.append(")");
		return buffer.toString();
	}

	
    /**
     * Indexes 0 to 15 of the binary string are all read, so the string needs at least 16
     * characters. Index 15 drives mobile and index 0 drives attr5, which matches bit0 to bit15 in
     * the field note when the string is written most significant bit first. If the string for 5 is
     * 0000000000000101, only indexes 15 and 13 are '1', so mobileValid and officePhoneValid become
     * true. A '0' leaves its boolean unchanged rather than clearing it.
     */
    private void analyzeUpdateFlag()
    {
        String u = NetBits.shortToBinaryString(updateFlag);

        if (u.charAt(15) == '1')
        {
            mobileValid = true;
        } 

        if (u.charAt(14) == '1')
        {
            shortNumValid = true;
        }
        
        if (u.charAt(13) == '1')
        {
            officePhoneValid = true;
        }
        
        if (u.charAt(12) == '1')
        {
            homePhoneValid = true;
        }
        
        if ( u.charAt(11) == '1')
        {
            officeAddrValid = true;
        }
        
        if (u.charAt(10) == '1')
        {
            homeAddrValid = true;
        }

        if (u.charAt(9) == '1')
        {
            qqValid = true;
        }

        if ( u.charAt(8) == '1')
        {
            feixinValid = true;
        }
        
        if (u.charAt(7) == '1')
        {
            msnValid = true;
        }
        
        if ( u.charAt(6) == '1')
        {
            perwebsiteValid = true;
        }
        if ( u.charAt(5) == '1')
        {
            faxValid = true;
        }
        if (u.charAt(4) == '1')
        {
        	attr1Valid = true;
        }
        if (u.charAt(3) == '1')
        {
        	attr2Valid = true;
        }        
        if ( u.charAt(2) == '1')
        {
        	attr3Valid = true;
        }
        if (u.charAt(1) == '1')
        {
        	attr4Valid = true;
        }
        if (u.charAt(0) == '1')
        {
        	attr5Valid = true;
        }        
    }

    // Each flag is prepended, so mobile ends up as bit0 and attr5 as bit15.
    private void buildUpdateFlag()
    {
        // Grows by one character per flag, starting with mobile, so after all sixteen steps it
        // holds exactly 16 characters with mobile rightmost.
        String u = "";

        if (mobileValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (shortNumValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (officePhoneValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (homePhoneValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (officeAddrValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (homeAddrValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (qqValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (feixinValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (msnValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }

        if (perwebsiteValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }
        
        if (faxValid)
        {
            u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }  
        
        if (attr1Valid)
        {
        	u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }          
        
        if (attr2Valid)
        {
        	u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }          
        
        if (attr3Valid)
        {
        	u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }          
        
        if (attr4Valid)
        {
        	u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }          
        
        if (attr5Valid)
        {
        	u = '1' + u;
        }
        else
        {
            u = '0' + u;
        }  
        
        // Integer.valueOf parses up to 65535 without overflow, and shortValue keeps the low 16
        // bits. With attr5Valid set the short is negative: only mobile and attr5 valid gives
        // 1000000000000001, which is 32769 and becomes -32767.
        updateFlag = Integer.valueOf(u, 2).shortValue();
    }

	public String getAttr1() {
		return attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public String getAttr3() {
		return attr3;
	}

	public String getAttr4() {
		return attr4;
	}

	public String getAttr5() {
		return attr5;
	}

	/**
	 * After readBody this holds the value converted from contactId_i, not the raw int.
	 */
	public long getContactId() {
		return contactId;
	}

	public long getDeptId(){
		return deptId;
	}
	
	public String getFax() {
		return fax;
	}

	public String getFeixin() {
		return feixin;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMsn() {
		return msn;
	}

	public String getOfficeAddr() {
		return officeAddr;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public String getPerwebsite() {
		return perwebsite;
	}

	public String getQq() {
		return qq;
	}

	public String getShortNum() {
		return shortNum;
	}

	/**
	 * Returns the stored short as it is; it is not rebuilt from the *Valid booleans, so later
	 * setXxxValid calls do not show here.
	 */
	public short getUpdateFlag() {
		return updateFlag;
	}

	/**
	 * This getter and the other isXxxValid getters return whatever analyzeUpdateFlag or the
	 * matching setter last stored.
	 */
	public boolean isAttr1Valid() {
		return attr1Valid;
	}

	public boolean isAttr2Valid() {
		return attr2Valid;
	}

	public boolean isAttr3Valid() {
		return attr3Valid;
	}

	public boolean isAttr4Valid() {
		return attr4Valid;
	}

	public boolean isAttr5Valid() {
		return attr5Valid;
	}

	public boolean isFaxValid() {
		return faxValid;
	}

	public boolean isFeixinValid() {
		return feixinValid;
	}

	public boolean isHomeAddrValid() {
		return homeAddrValid;
	}

	public boolean isHomePhoneValid() {
		return homePhoneValid;
	}

	public boolean isMobileValid() {
		return mobileValid;
	}

	public boolean isMsnValid() {
		return msnValid;
	}

	public boolean isOfficeAddrValid() {
		return officeAddrValid;
	}

	public boolean isOfficePhoneValid() {
		return officePhoneValid;
	}

	public boolean isPerwebsiteValid() {
		return perwebsiteValid;
	}

	public boolean isQqValid() {
		return qqValid;
	}

	public boolean isShortNumValid() {
		return shortNumValid;
	}

	/**
	 * Setting a value does not mark it valid; the matching setXxxValid call is separate, and so is
	 * updateFlag.
	 */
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

	public void setDeptId(long deptId) {
		this.deptId = deptId;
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
	 * Replaces only the raw flag. The *Valid booleans keep their earlier values because
	 * analyzeUpdateFlag is not run here.
	 */
	public void setUpdateFlag(short updateFlag) {
		this.updateFlag = updateFlag;
	}

	/**
	 * Leaves every string null, both IDs zero and every flag false, which is the state readBody
	 * starts from when it decodes into a new object.
	 */
	public NewEntContactExt() {}
}
