package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * [功能说明]个人全量通讯录
 */
public class PersonalContactFull implements MessageConstant, Serializable {
	private static final long serialVersionUID = -6210329652011783200L;

	/**
	 * 表示通讯录记录ID
	 */
	private long contactId_l;

	/**
	 * 表示通讯录记录ID
	 */
	private Long contactId;

	/**
	 * 联系人所在组名
	 */

	private String groupNames;

	/**
	 * 联系人头像
	 */
	private byte photo;
	
	/**
	 * 头像文件路径
	 */
	private String photoPath;

	/**
	 * 联系人姓名
	 */
	private String name;

	/**
	 * 联系人手机号
	 */
	private String mobile;

	/**
	 * 联系人Email
	 */
	private String email;

	/**
	 * 联系人电话
	 */
	private String tel;

	/**
	 * 联系人地址
	 */
	private String addr;

	/**
	 * 联系人QQ
	 */
	private String qq;

	/**
	 * 联系人飞信
	 */
	private String feixin;

	/**
	 * 联系人MSN
	 */
	private String msn;

	/**
	 * 联系人网站
	 */
	private String perwebsite;

	/**
	 * 备用属性1 250 Byte
	 */
	private String attr1;

	/**
	 * 备用属性2 250 Byte
	 */
	private String attr2;

	/**
	 * 备用属性3 250 Byte
	 */
	private String attr3;

	/**
	 * 备用属性4 250 Byte
	 */
	private String attr4;

	/**
	 * 备用属性5 250 Byte
	 */
	private String attr5;

	/**
	 * Holds the result of the last getGroupNameList or setGroupNameList call. groupNames stays the
	 * encoded source.
	 */
	private List<String> groupNameList;

	/**
	 * Constructor
	 */
	public PersonalContactFull() {

	}

	/**
	 * Optional text fields start as empty strings rather than null. contactId_l and photoPath keep
	 * their defaults.
	 */
	public PersonalContactFull(Long contactId, String groupNames, byte photo, String name, String mobile, String tel) {
		super();
		this.contactId = contactId;
		this.groupNames = groupNames;
		this.photo = photo;
		this.name = name;
		this.mobile = mobile;
		this.email = "";
		this.tel = tel;
		this.addr = "";
		this.qq = "";
		this.feixin = "";
		this.msn = "";
		this.perwebsite = "";
		this.attr1 = "";
		this.attr2 = "";
		this.attr3 = "";
		this.attr4 = "";
		this.attr5 = "";
	}

	/**
	 * @return the addr
	 */
	public String getAddr() {
		return addr;
	}

	/**
	 * @return the attr1
	 */
	public String getAttr1() {
		return attr1;
	}

	/**
	 * @return the attr2
	 */
	public String getAttr2() {
		return attr2;
	}

	/**
	 * @return the attr3
	 */
	public String getAttr3() {
		return attr3;
	}

	/**
	 * @return the attr4
	 */
	public String getAttr4() {
		return attr4;
	}

	/**
	 * @return the attr5
	 */
	public String getAttr5() {
		return attr5;
	}

	/**
	 * @return the contactId
	 */
	public Long getContactId() {
		return contactId;
	}

	/**
	 * This primitive id is kept apart from the boxed contactId. No setter copies one into the
	 * other, and getContactId may return null.
	 */
	public long getContactId_l() {
		return contactId_l;
	}

	/**
	 * 获取消息体长度
	 */
	public int getData_Length() {
		// Sums each variable-length string's encoded size under its per-field maximum, then adds 5
		// fixed bytes. Any change to a field's maximum has to match the width used when the field
		// is encoded.
		int data_len = 0;
		data_len += NetBits.getUnfixedStringLen(groupNames, 100);
		data_len += NetBits.getUnfixedStringLen(name, 20);
		data_len += NetBits.getUnfixedStringLen(mobile, 16);
		data_len += NetBits.getUnfixedStringLen(email, 80);
		data_len += NetBits.getUnfixedStringLen(tel, 100);
		data_len += NetBits.getUnfixedStringLen(addr, 100);
		data_len += NetBits.getUnfixedStringLen(qq, 20);
		data_len += NetBits.getUnfixedStringLen(feixin, 50);
		data_len += NetBits.getUnfixedStringLen(msn, 50);
		data_len += NetBits.getUnfixedStringLen(perwebsite, 200);
		data_len += NetBits.getUnfixedStringLen(attr1, 250);
		data_len += NetBits.getUnfixedStringLen(attr2, 250);
		data_len += NetBits.getUnfixedStringLen(attr3, 250);
		data_len += NetBits.getUnfixedStringLen(attr4, 250);
		data_len += NetBits.getUnfixedStringLen(attr5, 250);
		data_len += 5;
		return data_len;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the feixin
	 */
	public String getFeixin() {
		return feixin;
	}

	/**
	 * @return the groupNameList
	 */
	public List<String> getGroupNameList() {
		// groupNames is comma-separated, where "\," is a literal comma and "\\" a literal
		// backslash. Blank entries and duplicates are dropped. For example, a\,b,c, c ,\\x gives
		// a,b and c and \x.
		Set<String> ss = new HashSet<String>();
		// A null or empty groupNames yields an empty list and still replaces the cached list.
		if (this.groupNames != null && this.groupNames.length() > 0) {
			// 先替换转义的反斜杠和逗号, 以免被当作分隔符
			String[] groupIdArray = groupNames.replace("\\\\", "_#@#@#@_").replace("\\,", "_@#@#@_").split(",");
			for (String id : groupIdArray) {
				id = id.replace("_@#@#@_", ",");
				id = id.replace("_#@#@#@_", "\\");
				id = id.trim();
				if (id != null && id.length() > 0) {
					ss.add(id);
				}
			}
		}
		// A new list is built on every call. Its order follows HashSet iteration, not the order in
		// groupNames.
		this.groupNameList = new ArrayList<String>(ss);
		return this.groupNameList;
	}

	/**
	 * @return the groupNames
	 */
	public String getGroupNames() {

		return this.groupNames;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the msn
	 */
	public String getMsn() {
		return msn;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the perwebsite
	 */
	public String getPerwebsite() {
		return perwebsite;
	}

	/**
	 * @return the photo
	 */
	public byte getPhoto() {
		return photo;
	}

	/**
	 * @return the photoPath
	 */
	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * @return the qq
	 */
	public String getQq() {
		return qq;
	}

	/**
	 * @return the tel
	 */
	public String getTel() {
		return tel;
	}

	/**
	 * 消息体解析
	 * 
	 * @param data
	 * @param offset
	 */
	public void readBody(byte[] data, OffSet offset) {

	}

	/**
	 * @param addr
	 *            the addr to set
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * @param attr1
	 *            the attr1 to set
	 */
	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	/**
	 * @param attr2
	 *            the attr2 to set
	 */
	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	/**
	 * @param attr3
	 *            the attr3 to set
	 */
	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	/**
	 * @param attr4
	 *            the attr4 to set
	 */
	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	/**
	 * @param attr5
	 *            the attr5 to set
	 */
	public void setAttr5(String attr5) {
		this.attr5 = attr5;
	}

	/**
	 * @param contactId
	 *            the contactId to set
	 */
	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public void setContactId_l(long contactId_l) {
		this.contactId_l = contactId_l;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param feixin
	 *            the feixin to set
	 */
	public void setFeixin(String feixin) {
		this.feixin = feixin;
	}

	/**
	 * @param groupNameList
	 *            the groupNameList to set
	 */
	public void setGroupNameList(List<String> groupNameList) {
		// This is the inverse of getGroupNameList. A null list or a null element throws
		// NullPointerException.
		this.groupNameList = groupNameList;
		StringBuffer sb = new StringBuffer();
		for (String gname : this.groupNameList) {
			// Backslashes are doubled before commas are escaped. In the other order the backslash
			// added for a comma would be doubled as well. For example, the list a,b and c encodes
			// to a\,b,c.
			gname = gname.replace("\\", "\\\\");
			gname = gname.replace(",", "\\,");
			sb.append(gname + ",");
		}
		String ss = sb.toString();
		// The trailing separator is removed. An empty list leaves groupNames as an empty string.
		if (ss.endsWith(",")) {
			ss = ss.substring(0, ss.length() - 1);
		}
		this.groupNames = ss;
	}

	/**
	 * @param gids
	 *            the groupNames to set
	 */
	public void setGroupNames(String gids) {
		// Stores the encoded string as given. groupNameList is not refreshed until
		// getGroupNameList runs.
		this.groupNames = gids;

	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @param msn
	 *            the msn to set
	 */
	public void setMsn(String msn) {
		this.msn = msn;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param perwebsite
	 *            the perwebsite to set
	 */
	public void setPerwebsite(String perwebsite) {
		this.perwebsite = perwebsite;
	}

	/**
	 * @param photo
	 *            the photo to set
	 */
	public void setPhoto(byte photo) {
		this.photo = photo;
	}

	/**
	 * @param photoPath
	 *            the photoPath to set
	 */
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * @param qq
	 *            the qq to set
	 */
	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * @param tel
	 *            the tel to set
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		// contactId_l and photoPath are not printed.
		sb.append("contactId=").append(contactId).append(";");
		sb.append("groupNames=").append(groupNames).append(";");
		sb.append("photo=").append(photo).append(";");
		sb.append("name=").append(name).append(";");
		sb.append("mobile=").append(mobile).append(";");
		sb.append("email=").append(email).append(";");
		sb.append("tel=").append(tel).append(";");
		sb.append("addr=").append(addr).append(";");
		sb.append("qq=").append(qq).append(";");
		sb.append("feixin=").append(feixin).append(";");
		sb.append("msn=").append(msn).append(";");
		sb.append("perwebsite=").append(perwebsite).append(";");
		sb.append("attr1=").append(attr1).append(";");
		sb.append("attr2=").append(attr2).append(";");
		sb.append("attr3=").append(attr3).append(";");
		sb.append("attr4=").append(attr4).append(";");
		sb.append("attr5=").append(attr5).append(";");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 返回消息体
	 * 
	 * @return byte[]
	 */
	public byte[] writeBody() {
		return null;
	}
}
