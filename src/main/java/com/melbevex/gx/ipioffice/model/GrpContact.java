/*
 * Holds one directory contact: basic fields, pinyin and name-to-number forms for searching, access
 * levels, sync flags, and a photo kept as bytes. Two static createFrom factories each copy a
 * protocol message into a new instance. The EntContactBase form also picks a default avatar from
 * the phone number, while the Inc332 form fills the pinyin, sort and level fields instead. Extra
 * details live in a separate GrpContactExt held by reference. compareTo orders contacts by full
 * pinyin, so that field must be filled before any sort.
 */
package com.melbevex.gx.ipioffice.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.txl.protocol.message.contact.EntContactBase;
import com.melbevex.txl.protocol.message.contact.EntContactBaseInc332;

import java.util.ArrayList;
import java.util.List;

public class GrpContact implements Comparable<GrpContact> {

	// 基本信息
	private long dept_id;
	private long _id;
	private String name = "";
	private String phone = "";
	private List<String> phones = new ArrayList<String>();
	private String email = "";
	private String position = "";
	/**
	 * Photo bytes start as an empty array, not null, so getPhoteBitmap returns null until a photo
	 * is stored.
	 */
	private byte[] photo = {};
	private int photoFlag;
	/**
	 * entType starts at 1 and matchIndex at 10 in every new instance, and neither factory changes
	 * them.
	 */
	private int entType = 1;
	public  int matchIndex = 10;
	private boolean isGrpContact = true;
	private boolean isNetGroup;
	/**
	 * pinyin starts empty, but firstNamePy, fullNamePy and the two name-to-number fields start
	 * null.
	 */
	public String pinyin ="";
	// 部门信息
	private String deptName;

	private String shortnum;
	private String mobile;
	private long rawContactId;
	public String fullNameToNumber;
	public String firstNameToNumber;
	private long sortKey;
	private int viewLev;
	private int openLev;
	private int openAccount;
	private int index;
	private int type;
	public String firstNamePy;
	public String fullNamePy;

	// 常联系人最后一次开始时间
	private long lastDialTime;

	private Bitmap head;
	
	// 联系人状态
	private int sync_status = Constants.typeDefault;
	/**
	 * Both sync flags start at Constants.typeDefault; each factory overwrites one or both of them
	 * from its message.
	 */
	private int sync_photo = Constants.typeDefault;
	
	/**
	 * Starts as an empty GrpContactExt, so getContactExt returns an object until setContactExt
	 * replaces it.
	 */
	private GrpContactExt contactExt = new GrpContactExt();
	
	/**
	 * Holds the last bitmap given to setPhoteBitmap; getPhoteBitmap does not read it and decodes
	 * photo instead.
	 */
	private  Bitmap photeBitmap ;

	public int defPhotoResId = R.drawable.def_photo;
	/**
	 * 通过EntContactBase生成
	 * 
	 * @param entContactBase
	 */
	public static GrpContact createFrom(EntContactBase entContactBase,Context context) {
		GrpContact contact = new GrpContact();

		contact.set_id(entContactBase.getContactId());
		contact.setDept_id(entContactBase.getDeptId());
		contact.setName(entContactBase.getName());
		contact.setPosition(entContactBase.getPosition());
		contact.setPhone(entContactBase.getPhone());
		contact.setEmail(entContactBase.getEmail());
		
		// A zero photo value marks sync_photo as typeSingle, and any other value leaves
		// typeDefault. The department check runs after this, so deptId -1 sets both flags to
		// typeMulti whatever the photo value was.
		if(entContactBase.getPhoto()==0){
			contact.setSync_photo(Constants.typeSingle);
		}
		if(entContactBase.getDeptId()==-1){
			contact.setSync_photo(Constants.typeMulti);
			contact.setSync_status(Constants.typeMulti);
		}
		// Must stay after setPhone, because the avatar resource is chosen from the phone already
		// stored; setPhoteBitmap also re-encodes the decoded image into the photo bytes.
		contact.setPhoteBitmap(BitmapFactory.decodeResource(context.getResources(), BitmapUtils.getAvatarResId(contact.getPhone())));
  
		return contact;
	}

	/**
	 * 通过EntContactBaseInc332生成
	 */
	public static GrpContact createFrom(
			EntContactBaseInc332 entContactBaseInc332) {
		GrpContact contact = new GrpContact();

		contact.setDept_id(entContactBaseInc332.getDeptId());

		contact.set_id(entContactBaseInc332.getContactId());
	
		contact.setName(entContactBaseInc332.getName());
		contact.setPhone(entContactBaseInc332.getPhone());
		contact.setEmail(entContactBaseInc332.getEmail());
		contact.setPosition(entContactBaseInc332.getPosition());

		// Only this factory fills the pinyin and name-to-number fields, so contacts built by the
		// other factory keep them null.
		contact.firstNamePy = entContactBaseInc332.getFirstNamePy();
		contact.firstNameToNumber = entContactBaseInc332.getFirstNameNum();
		contact.fullNamePy = entContactBaseInc332.getFullNamePy();
		contact.fullNameToNumber = entContactBaseInc332.getFullNameNum();

		contact.setSortKey(entContactBaseInc332.getSort());
		contact.setViewLev(entContactBaseInc332.getViewLev());
		contact.setOpenLev(entContactBaseInc332.getOpenLev());
		contact.setOpenAccount(entContactBaseInc332.getStatus());
		
		// Only the value 1 counts as an update: photoUpdate 1 gives typeMulti, and any other
		// value, such as 0 or 2, gives typeSingle. extUpdate maps onto sync_status the same way.
		if(entContactBaseInc332.getPhotoUpdate() == 1){
			contact.setSync_photo(Constants.typeMulti);
		}else{
			contact.setSync_photo(Constants.typeSingle);
		}
		if(entContactBaseInc332.getExtUpdate()==1){
			contact.setSync_status(Constants.typeMulti);
		}else{
			contact.setSync_status(Constants.typeSingle);
		}
		return contact;
	}

	/**
	 * Compares fullNamePy ignoring case. Both contacts need it non-null, or compareToIgnoreCase
	 * throws NullPointerException. For example, "zhangsan" against "LiSi" gives a positive result,
	 * so LiSi sorts first.
	 */
	@Override
	public int compareTo(GrpContact another) {
		return this.fullNamePy
				.compareToIgnoreCase(another.fullNamePy);
	}

	public GrpContactExt getContactExt() {
		return contactExt;
	}

	public String getDeptName() {
		return deptName;
	}

	public long getDept_id() {
		return dept_id;
	}

	public String getEmail() {
		return email;
	}

	public int getEntType() {
		return entType;
	}

	public Bitmap getHead() {
		return head;
	}

	public int getIndex() {
		return index;
	}

	public long getLastDialTime() {
		return lastDialTime;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public int getOpenAccount() {
		return openAccount;
	}

	public int getOpenLev() {
		return openLev;
	}

	public String getPhone() {
		return phone;
	}
	/**
	 * Returns the live list, so the caller's changes show in this contact.
	 */
	public List<String> getPhones() {
		return phones;
	}

	
	public Bitmap getPhoteBitmap() {

		// Decodes the bytes again on every call instead of caching; a null or empty photo gives
		// null.
		if(photo!=null&&photo.length>0)
		return BitmapUtils.bytesToBitmap(photo);
		else 
			return null;
	}
	public byte[] getPhoto() {
		return photo;
	}
	/**
	 * Decodes the photo bytes on each call, then wraps the bitmap as a Drawable.
	 */
	public Drawable getPhotoDrawable() {
		return  BitmapUtils.bitmapToDrawable(BitmapUtils.bytesToBitmap(this.photo));
	}

	public int getPhotoFlag() {
		return photoFlag;
	}

	public String getPosition() {
		return position;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public String getShortnum() {
		return shortnum;
	}

	public long getSortKey() {
		return sortKey;
	}


	public int getSync_photo() {
		return sync_photo;
	}

	public int getSync_status() {
		return sync_status;
	}

	public int getType() {
		return type;
	}

	public int getViewLev() {
		return viewLev;
	}

	public long get_id() {
		return _id;
	}

	public boolean isGrpContact() {
		return isGrpContact;
	}

	public boolean isNetGroup() {
		return isNetGroup;
	}

	public void setContactExt(GrpContactExt contactExt) {
		this.contactExt = contactExt;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setDept_id(long dept_id) {
		this.dept_id = dept_id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEntType(int entType) {
		this.entType = entType;
	}

	public void setGrpContact(boolean isGrpContact) {
		this.isGrpContact = isGrpContact;
	}

	public void setHead(Bitmap head) {
		this.head = head;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setLastDialTime(long lastDialTime) {
		this.lastDialTime = lastDialTime;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNetGroup(boolean isNetGroup) {
		this.isNetGroup = isNetGroup;
	}

	public void setOpenAccount(int openAccount) {
		this.openAccount = openAccount;
	}

	public void setOpenLev(int openLev) {
		this.openLev = openLev;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	
	/**
	 * Keeps the bitmap and the photo bytes in step by converting the new bitmap to bytes. setPhoto
	 * changes only the bytes and leaves photeBitmap as it was.
	 */
	public void setPhoteBitmap(Bitmap photeBitmap) {
		if(this.photeBitmap!=null)
			this.photeBitmap = null;
		this.photeBitmap = photeBitmap;
		this.photo = BitmapUtils.bitmapToBytes(photeBitmap);

	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;

	}

	public void setPhotoFlag(int photoFlag) {
		this.photoFlag = photoFlag;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public void setShortnum(String shortnum) {
		this.shortnum = shortnum;
	}

	public void setSortKey(long sortKey) {
		this.sortKey = sortKey;
	}
	public void setSync_photo(int sync_photo) {
		this.sync_photo = sync_photo;
	}

	public void setSync_status(int sync_status) {
		this.sync_status = sync_status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setViewLev(int viewLev) {
		this.viewLev = viewLev;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		// Leaves out email, photo, the pinyin fields and the sync flags.
		return "GrpContact [dept_id=" + dept_id + ", _id=" + _id + ", name="
				+ name + ", phone=" + phone + ", position=" + position
				+ ", deptName=" + deptName + ", shortnum=" + shortnum
				+ ", mobile=" + mobile + ", fullNameToNumber="
				+ fullNameToNumber + ", sortKey=" + sortKey + ", viewLev="
				+ viewLev + ", openLev=" + openLev + ", openAccount="
				+ openAccount + "]";
	}
}
