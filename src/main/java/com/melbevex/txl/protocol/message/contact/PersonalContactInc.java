/*
 * Holds one personal contact's add-or-modify record and converts it to and from the protocol's
 * byte layout: a 16-bit update flag, an int contact id and the group-name string, then, unless the
 * delete bit is set, fourteen string fields in a fixed order. The update flag and the sixteen
 * boolean fields mirror each other: analyzeUpdateFlag fills the booleans from the flag in the
 * constructor and readBody, and buildUpdateFlag packs them back at the start of writeBody. Group
 * names travel as one comma-joined string with backslash escaping, and getGroupNameList and
 * setGroupNameList convert between that string and a de-duplicated list. getData_Length must
 * follow the same field order and delete-bit rule as readBody and writeBody, because it sizes the
 * output buffer.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 个人联系人信息修改
 * 包括新增联系人信息
 */
public class PersonalContactInc implements MessageConstant{

    /*每一bit对应一个字段的有效标志，最高两位为头像标志和删除标志*/
    private short updateFlag;
    /*通讯录联系人id*/
    private int contactId;
    /*群组名 错误： 群，组2,群组3 正确：群\,组2,群组3*/
    private String groupNames;
    /*联系人名*/
    private String name;
    /*移动电话 (max 16)*/
	private String mobile;
	/*电子邮件*/
	private String email;
	/*传真*/
	private String tel;
	/*联系地址*/
	private String addr;
	/*qq号码*/
	private String qq;
	/*飞信*/
	private String feixin;
	/*msn*/
	private String msn;
	/*个人网址*/
	private String perwebsite;
	/**
	 * Five extension attributes, each read, written and measured with a maximum of 250 in
	 * readBody, writeBody and getData_Length.
	 */
	private String attr1;
	private String attr2;
	private String attr3;
	private String attr4;
	private String attr5;
	
	 private boolean nameValid = false;         //联系人名信息是否有效
	 private boolean mobileValid = false;		//移动电话是否有效
	 private boolean emailValid = false;	  	//电子邮件是否有效
	 private boolean telValid = false;  	    //传真是否有效
	 private boolean addrValid = false;  	    //联系地址是否有效
     private boolean qqValid = false;            // qq状态
     private boolean feixinValid = false;      //飞信是否有效
	 private boolean msnValid = false;      //msn是否有效
	 private boolean perwebsiteValid = false;      //个人网址 是否有效 
	 private boolean attr1Valid = false;      //扩展属性1 是否有效
	 private boolean attr2Valid = false;      //扩展属性2 是否有效 
	 private boolean attr3Valid = false;      //扩展属性3 是否有效 
	 private boolean attr4Valid = false;      //扩展属性4 是否有效 
	 private boolean attr5Valid = false;      //扩展属性5 是否有效
	 private boolean photoFlag = false;    	//是否有头像 0：表示没有头像，1：表示有头像
	 private boolean deleteFlag = false;  	//联系人是否已删除
	
	 
	 /**
	  * Rebuilt by every getGroupNameList call; its order follows HashSet iteration, not the order
	  * inside groupNames.
	  */
	 private List<String> groupNameList; //群组名集合
	
	public PersonalContactInc(){
	}
	/**
	 * Builds a contact from an already packed updateFlag. Fields not passed in start as empty
	 * strings rather than null, so writeBody and getData_Length have a value for each one. The
	 * flag is then unpacked into the booleans, and groupNames is parsed into groupNameList.
	 */
	public PersonalContactInc( int contactId,String groupNames,
			short updateFlag, String name, String mobile, String tel){
		//群组名 错误： 群，组2,群组3 正确：群\,组2,群组3
		this.contactId = contactId;
		this.groupNames = groupNames;
		this.updateFlag = updateFlag ;
		this.name = name;
		this.mobile = mobile ;
		this.email = "";
		this.tel = tel ;
		this.addr = "" ;
		this.qq = "" ;
		this.feixin = "" ;
		this.msn = "";
		this.perwebsite = "" ;
		this.attr1 = "" ;
		this.attr2 = "" ;
		this.attr3 = "" ;
		this.attr4 = "" ;
		this.attr5 = "" ;
		
		analyzeUpdateFlag();//更新联系人 修改或新增更新状态 ，解析到标志位
		getGroupNameList() ; //初始化群组列表
	}
	
	/**
	 * Reads the flag as a binary string. Character 15 drives nameValid, 14 drives mobileValid, and
	 * so on up to 1 for photoFlag and 0 for deleteFlag, which are the same positions
	 * buildUpdateFlag produces. Flags are only ever switched on here, so a boolean that is already
	 * true stays true.
	 */
	private void analyzeUpdateFlag() {
		String binaryString = NetBits.shortToBinaryString(updateFlag);
		
		if (binaryString.charAt( 15 )=='1')    this.nameValid= true;
		if (binaryString.charAt( 14 )=='1')    this.mobileValid= true;
		if (binaryString.charAt( 13 )=='1')    this.emailValid= true;
		if (binaryString.charAt( 12 )=='1')    this.telValid= true;
		if (binaryString.charAt( 11 )=='1')    this.addrValid= true;
		if (binaryString.charAt( 10 )=='1')    this.qqValid= true;
		if (binaryString.charAt( 9 )=='1')    this.feixinValid= true;
		if (binaryString.charAt( 8 )=='1')    this.msnValid= true;
		if (binaryString.charAt( 7 )=='1')    this.perwebsiteValid= true;
		if (binaryString.charAt( 6 )=='1')    this.attr1Valid= true;
		if (binaryString.charAt( 5 )=='1')    this.attr2Valid= true;
		if (binaryString.charAt( 4 )=='1')    this.attr3Valid= true;
		if (binaryString.charAt( 3 )=='1')    this.attr4Valid= true;
		if (binaryString.charAt( 2 )=='1')    this.attr5Valid= true;
		if (binaryString.charAt( 1 )=='1')    this.photoFlag= true;
		if (binaryString.charAt( 0 )=='1')    this.deleteFlag= true;
	}
	
	/**
	 * Each step prepends one digit, so nameValid ends as the last (lowest) bit and deleteFlag,
	 * prepended last, as the first (highest). Example: with only nameValid and deleteFlag true the
	 * string is 1000000000000001, which Integer.valueOf reads as 32769 and the short cast turns
	 * into -32767. The int parse is needed because 16 digits with a leading 1 exceed the range
	 * Short accepts.
	 */
	private void buildUpdateFlag(){
		
		String binaryString ="";
		if(this.nameValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
        if(this.mobileValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.emailValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.telValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.addrValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.qqValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.feixinValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.msnValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.perwebsiteValid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.attr1Valid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.attr2Valid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.attr3Valid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.attr4Valid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.attr5Valid)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;		
		if(this.photoFlag)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		if(this.deleteFlag)  binaryString = "1" + binaryString;
		else  binaryString = "0" + binaryString;
		
		Integer uu= Integer.valueOf(binaryString, 2);
		this.updateFlag=(short)uu.intValue();
	}
	public String getAddr() {
		return addr;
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
	public int getContactId() {
		return contactId;
	}
	
	/**
	 * Sizes the writeBody buffer. groupNames is always counted, and the fourteen other strings
	 * only when deleteFlag is false, each with the same maximum used when writing. Six bytes are
	 * added for the short flag and the int id. If deleteFlag changed between this call and the
	 * writes, the size and the bytes written would no longer match.
	 */
	public int getData_Length() {
		//群组名无论是否删除都会写入
		int a = NetBits.getUnfixedStringLen( groupNames , 100 );
		if(!deleteFlag){
		 a = a
		 + NetBits.getUnfixedStringLen( name , 20 )
		 + NetBits.getUnfixedStringLen( mobile , 16 )
		 + NetBits.getUnfixedStringLen( email , 80 )
		 + NetBits.getUnfixedStringLen( tel , 100 )
		 + NetBits.getUnfixedStringLen( addr , 100 )
		 + NetBits.getUnfixedStringLen( qq , 20 )
		 + NetBits.getUnfixedStringLen( feixin , 50 )
		 + NetBits.getUnfixedStringLen( msn , 50 )
		 + NetBits.getUnfixedStringLen( perwebsite , 200 )
		 + NetBits.getUnfixedStringLen( attr1 , 250 )
		 + NetBits.getUnfixedStringLen( attr2 , 250 )
		 + NetBits.getUnfixedStringLen( attr3, 250 )
		 + NetBits.getUnfixedStringLen( attr4, 250 )
		 + NetBits.getUnfixedStringLen( attr5, 250 )
		 ;
		}
		return a + 2 + 4 ;//(+2为updateflag，+4为联系人id)
	}
	public String getEmail() {
		return email;
	}
	public String getFeixin() {
		return feixin;
	}
	
	/**
	 * 获取群组名的集合，同时会刷新内部的groupNameList。
	 * @return 去重后的群组名集合
	 */
	public List<String> getGroupNameList() {
		// The HashSet drops repeated names, so the returned list has no duplicates and its order
		// need not match groupNames.
		Set<String> set = new HashSet<String>() ;
		if( groupNames != null && groupNames.length() > 0 ) {
			String specialToken = "_@#@#@_" ;
			// Escaped backslash pairs are replaced first, then escaped commas, so that the split
			// breaks only on unescaped commas, and an escaped backslash followed by a separator
			// comma is not read as an escaped comma. Example: 群\,组2,群组3 splits into two parts,
			// which are restored below as 群,组2 and 群组3.
			String[] split = groupNames.replace("\\\\", "_#@#@#@_").replace("\\,", specialToken).split(",");
			
			for (String string : split) {
				// Reverses the escaping done in setGroupNameList: the tokens become a comma and a
				// backslash again.
				String tempString = string.replace(specialToken, ",").replace("_#@#@#@_", "\\").trim() ;
				// Parts that are empty after trimming, such as those left by a trailing or doubled
				// comma, are skipped.
				if( tempString != null && tempString.length() > 0 ) {
					set.add(tempString) ;
				}
			}
		}
		// A null or empty groupNames yields an empty list, and the field gets a new list on each
		// call.
		groupNameList = new ArrayList<String>( set ) ;
		return groupNameList;
	}
	
	public String getGroupNames() {
		return groupNames;
	}
	
	public String getMobile() {
		return mobile;
	}
	public String getMsn() {
		return msn;
	}
	public String getName() {
		return name;
	}
	public String getPerwebsite() {
		return perwebsite;
	}
	public String getQq() {
		return qq;
	}
	public String getTel() {
		return tel;
	}
	public boolean isAddrValid() {
		return addrValid;
	}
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
	public boolean isDeleteFlag() {
		return deleteFlag;
	}
	public boolean isEmailValid() {
		return emailValid;
	}
	public boolean isFeixinValid() {
		return feixinValid;
	}
	public boolean isMobileValid() {
		return mobileValid;
	}
	public boolean isMsnValid() {
		return msnValid;
	}
	public boolean isNameValid() {
		return nameValid;
	}
	public boolean isPerwebsiteValid() {
		return perwebsiteValid;
	}
	public boolean isPhotoFlag() {
		return photoFlag;
	}
	public boolean isQqValid() {
		return qqValid;
	}
	public boolean isTelValid() {
		return telValid;
	}
	
	/**
	 * Decodes from buffer starting at offSet, which the NetBits calls advance; the field order and
	 * maxima mirror writeBody.
	 */
	public void readBody(byte[] buffer, OffSet offSet) {
		
		    updateFlag = NetBits.getShort(buffer, offSet);
			contactId = NetBits.getInt(buffer, offSet);	
			groupNames =NetBits.getString_MaxLen( buffer , offSet , 100, (byte)0x00 );
			// The flag must be unpacked before the branch, because deleteFlag decides whether the
			// fourteen contact fields follow in the buffer. When it is set they are not read and
			// keep their earlier values.
			analyzeUpdateFlag();
			if(!deleteFlag){
				name=NetBits.getString_MaxLen( buffer , offSet , 20, (byte)0x00 );
				mobile=NetBits.getString_MaxLen(buffer, offSet ,16, (byte)0x00);
				email=NetBits.getString_MaxLen( buffer , offSet ,80, (byte)0x00 );
				tel=NetBits.getString_MaxLen(buffer, offSet , 100, (byte)0x00 );
				addr=NetBits.getString_MaxLen( buffer , offSet , 100, (byte)0x00 );
				qq=NetBits.getString_MaxLen(buffer, offSet , 20, (byte)0x00 );
				feixin=NetBits.getString_MaxLen( buffer , offSet ,50, (byte)0x00  );
				msn=NetBits.getString_MaxLen( buffer , offSet ,50, (byte)0x00  );
				perwebsite=NetBits.getString_MaxLen( buffer , offSet ,200 , (byte)0x00 );
				attr1=NetBits.getString_MaxLen( buffer , offSet ,250 , (byte)0x00 );
				attr2=NetBits.getString_MaxLen( buffer , offSet ,250 , (byte)0x00  );
				attr3=NetBits.getString_MaxLen( buffer , offSet ,250 , (byte)0x00  );
				attr4=NetBits.getString_MaxLen( buffer , offSet ,250 , (byte)0x00  );
				attr5=NetBits.getString_MaxLen( buffer , offSet ,250 , (byte)0x00  );
			}
			// Refreshes groupNameList from the groupNames just read.
			getGroupNameList();
	}
	
	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setAddrValid(boolean addrValid) {
		this.addrValid = addrValid;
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
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEmailValid(boolean emailValid) {
		this.emailValid = emailValid;
	}
	public void setFeixin(String feixin) {
		this.feixin = feixin;
	}
	public void setFeixinValid(boolean feixinValid) {
		this.feixinValid = feixinValid;
	}
	
	/**
	 * Stores the list as groupNameList and rebuilds groupNames from it. Backslashes are doubled
	 * before commas are escaped, so getGroupNameList can undo both. Example: the names a,b and c
	 * give a\,b,c. An empty list gives an empty string, and a null list throws
	 * NullPointerException in the loop.
	 */
	public void setGroupNameList(List<String> groupNameList) {
		this.groupNameList = groupNameList;
		StringBuffer sb = new StringBuffer() ;
		for (String string : this.groupNameList) {
			sb.append(string.replace("\\", "\\\\").replace(",", "\\,") + ",") ;
		}
		String gs = sb.toString() ;
		if(gs.endsWith(","))
			gs = gs.substring(0,gs.length()-1);
		this.groupNames = gs ;
	}
	
	/**
	 * Stores the escaped string as given; groupNameList is not updated until getGroupNameList
	 * runs.
	 */
	public void setGroupNames(String groupNames) {
		this.groupNames = groupNames;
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
	public void setName(String name) {
		this.name = name;
	}
	public void setNameValid(boolean nameValid) {
		this.nameValid = nameValid;
	}
	public void setPerwebsite(String perwebsite) {
		this.perwebsite = perwebsite;
	}
	public void setPerwebsiteValid(boolean perwebsiteValid) {
		this.perwebsiteValid = perwebsiteValid;
	}
	public void setPhotoFlag(boolean photoFlag) {
		this.photoFlag = photoFlag;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public void setQqValid(boolean qqValid) {
		this.qqValid = qqValid;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setTelValid(boolean telValid) {
		this.telValid = telValid;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("(")
		.append("updateFlag=").append( updateFlag ).append( ";" )
		.append("contactId=").append( contactId ).append( ";" )
		.append("groupNames=").append( groupNames ).append( ";" );
		
		
		// For a deleted contact only the header fields are printed, and none of the flag booleans
		// are.
		if(!deleteFlag){
			sb.append("name=").append( name ).append( ";" )
			.append("mobile=").append( mobile ).append( ";" )
			.append("email=").append( email ).append( ";" )
			.append("tel=").append( tel ).append( ";" )
			.append("addr=").append( addr ).append( ";" )
			.append("qq=").append( qq ).append( ";" )
			.append("feixin=").append( feixin ).append( ";" )
			.append("msn=").append( msn ).append( ";" )
			.append("perwebsite=").append( perwebsite ).append( ";" )
			.append("attr1=").append( attr1 ).append( ";" )
			.append("attr2=").append( attr2 ).append( ";" )
			.append("attr3=").append( attr3 ).append( ";" )
			.append("attr4=").append( attr4 ).append( ";" )
			.append("attr5=").append( attr5 ).append( ";" )
	
			.append("||")
			
			.append("nameValid=").append( nameValid ).append(";")
			.append("mobileValid=").append( mobileValid ).append(";")
			.append("emailValid=").append( emailValid ).append(";")
			.append("telValid=").append( telValid).append(";")
			.append("addrValid=").append( addrValid ).append(";")
			.append("qqValid=").append( qqValid ).append(";")
			.append("feixinValid=").append( feixinValid ).append(";")
			.append("msnValid=").append( msnValid ).append(";")
			.append("perwebsiteValid=").append( perwebsiteValid ).append(";")
			.append("attr1Valid=").append( attr1Valid ).append(";")
			.append("attr2Valid=").append( attr2Valid ).append(";")
			.append("attr3Valid=").append( attr3Valid ).append(";")
			.append("attr4Valid=").append( attr4Valid ).append(";")
			.append("attr5Valid=").append( attr5Valid ).append(";")
		
			.append("photoFlag=").append( photoFlag ).append(";")	
			.append("deleteFlag=").append( deleteFlag ).append(";")
			;
		}
		
		return sb.append(")").toString();
	}
	
	/**
	 * Packs the booleans into updateFlag first, so flag changes made through the setters reach the
	 * output.
	 */
	public byte[] writeBody() {
		buildUpdateFlag(); //组合updateFlag
		// Round-trips groupNames through its list form, so what is written is trimmed,
		// de-duplicated and re-escaped; a null groupNames becomes an empty string.
		setGroupNameList(getGroupNameList()); //规范化groupNames
		OffSet os = new OffSet( 0 );
		
		// getData_Length must count exactly the fields written below, in the same deleteFlag
		// branch.
		byte[] buffer = new byte[this.getData_Length()];
		
		NetBits.putShort( buffer, os, updateFlag );
		NetBits.putInt( buffer, os, contactId );
		NetBits.putString_MaxLen( buffer, os, groupNames, 100, (byte)0x00 );
		if(!deleteFlag){
			NetBits.putString_MaxLen( buffer, os, name, 20, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, mobile, 16, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, email, 80, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, tel, 100, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, addr, 100, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, qq, 20, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, feixin, 50, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, msn, 50, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, perwebsite, 200, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, attr1, 250, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, attr2, 250, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, attr3, 250, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, attr4, 250, (byte)0x00 );
			NetBits.putString_MaxLen( buffer, os, attr5, 250, (byte)0x00 );
		}
		
		return buffer;

	}
	
}
