/*
 * Stores and reads enterprise address-book contacts in an encrypted SQLite database, split between
 * a main contact table and an extension table of extra numbers and details, and turns to the
 * device's own contacts provider when a number is not in the enterprise book. Statements filter or
 * stamp rows with MainApplication.contactId, so rows of different signed-in accounts share the
 * tables without mixing. Sync code feeds either replaceAllContacts for a full reload, or applySync
 * and deleteContacts for incremental changes. loadAllContacts then rebuilds grouped lists for
 * callers, using DepartmentDao's subtree index to sort each contact into groups. One writable
 * database handle and one reused ContentValues serve all methods.
 */
package com.melbevex.gx.ipioffice.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.GrpContactExt;
import com.melbevex.gx.ipioffice.model.MsgReadStatus;
import com.melbevex.gx.ipioffice.model.SyncContact;
import com.melbevex.gx.ipioffice.util.ArrayUtils;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.contact.DeletedEntContact;
import com.melbevex.txl.protocol.message.contact.EntContactBase332;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class GroupContactDao {
	private AddressBookDbHelper dbHelper;
	/**
	 * Single writable handle shared by every method. The incremental writers (insertContacts,
	 * updateContacts, insertExts, updateExts) open no transaction of their own, so whether their
	 * rows commit together depends on a caller such as applySync having begun one.
	 */
	private SQLiteDatabase database;

	/**
	 * Supplies buildTopLevelSubtrees, whose department sets under keys 1 and 2 decide which
	 * contacts loadAllContacts puts into its first two lists.
	 */
	private DepartmentDao deptIndex;
	private Context context;

	/**
	 * Scratch values reused by updatePhoto and markSynced. Each clears it before putting, because
	 * keys left over from the other method would otherwise be written as well.
	 */
	private ContentValues values = null;

	/**
	 * Opens the database through the helper's shared instance with the given cipher key, so every
	 * DAO built from any context uses the same helper. The context is kept for later
	 * content-provider queries.
	 */
	public GroupContactDao(Context ctx) {
		dbHelper = AddressBookDbHelper.getInstance(ctx);
		database = dbHelper
				.getWritableDatabase("DB_CIPHER_KEY_PLACEHOLDER");
		this.context = ctx;
		values = new ContentValues();
		deptIndex = new DepartmentDao(ctx);
	}

	/**
	 * Finds the first device contact whose stored number equals phone once spaces and hyphens are
	 * removed from the stored side, then decodes that contact's photo stream. Returns null when
	 * the provider gives no cursor, no row matches, or decoding throws. The stream is closed
	 * however decoding ends.
	 */
	private Bitmap loadContactPhoto(String phone) {
		Bitmap photo = null;
		ContentResolver resolver = context.getContentResolver();

		// 根据号码找联系人id
		String phoneProjections[] = new String[] { Phone.CONTACT_ID, Phone.DATA1 };
		// Only the stored column is normalized, so the argument must already be stripped the same
		// way; e.g. stored '123 4567-890' matches the argument '1234567890'.
		String selection = "replace(replace(data1, ' ' , ''), '-', '') = ?";
		String selectionArgs[] = new String[] { phone };
		Cursor c = resolver.query(Phone.CONTENT_URI, phoneProjections,
				selection, selectionArgs, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Only the first matching row is used; other device contacts sharing the number
				// are ignored.
				long contactId = c.getLong(c
						.getColumnIndex(Phone.CONTACT_ID));
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
						contactId);
				InputStream input = Contacts.openContactPhotoInputStream(
						resolver, uri);
				try {
					// Decoding errors are swallowed, so a bad image simply yields no photo instead
					// of failing the caller.
					photo = BitmapFactory.decodeStream(input, null, null);
				} catch (Exception e) {
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
					}
				}

			}
			c.close();
		}
		return photo;
	}

	/**
	 * 删除联系人拓展信息
	 */
	public int deleteExtByContactId(long contactId) {
		// Removes this contact's extension rows in every department under the current account and
		// returns the number of rows deleted.
		return database
				.delete("T_GroupContacts_Ext",
						"contact_id=? and currentContactId=?",
						new String[] { String.valueOf(contactId),
								String.valueOf(MainApplication.contactId) });
	}

	/**
	 * Deletes only the row for this id in this department, leaving the same id's rows in other
	 * departments. deleteContacts uses the returned count to decide whether to clear extension
	 * rows.
	 */
	public int deleteByIdAndDept(long contactId, long deptId) {
		return database.delete("T_GroupContacts",
				"_id=? and dept_id=? and currentContactId=?",
				new String[] { String.valueOf(contactId),
						String.valueOf(deptId),
						String.valueOf(MainApplication.contactId) });
	}

	/**
	 * Exact text match on the stored phone, with no normalizing. Returns -1 when no row matches,
	 * and the first row's id when several do.
	 */
	public long findIdByPhone(String phone) {
		String querySql = "select _id from T_GroupContacts where phone = ? and currentContactId = ?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				phone, String.valueOf(MainApplication.contactId) });
		long id = -1;
		if (c.moveToFirst()) {
			id = c.getLong(0);
		}
		c.close();
		return id;
	}

	/**
	 * Joins the names for the given ids into one comma-separated string; e.g. ids {3,7} build the
	 * literal list '(3,7)' and may yield 'A,B'. Names come back in database order, not array
	 * order. Ids with no row are left out, and no matches give an empty string.
	 */
	public String getNamesByIds(int[] contactIds) {
		StringBuffer sbId = new StringBuffer("(");
		for (long id : contactIds) {
			sbId.append(String.valueOf(id)).append(",");
		}
		// Drops the trailing comma only when at least one id was appended; otherwise the bare '('
		// is kept.
		if (sbId.length() > 1) {
			sbId.deleteCharAt(sbId.length() - 1);
		}
		String querySql = "select name from T_GroupContacts where _id in "
				+ sbId.append(")").toString()
				+ " and currentContactId = "
				+ MainApplication.contactId;
		net.sqlcipher.Cursor c = database.rawQuery(querySql, null);
		StringBuffer sbNames = new StringBuffer();
		while (c.moveToNext()) {
			sbNames.append(c.getString(0)).append(",");
		}
		c.close();
		// Strips the comma left after the last name, but only if any name was read.
		if (sbNames.length() > 0) {
			sbNames.deleteCharAt(sbNames.length() - 1);
		}
		return sbNames.toString();
	}

	/**
	 * 更新联系人头像
	 */
	public void updatePhoto(long contactId, byte[] photo) {
		// The shared values may still hold sync_status from markSynced, so it is cleared first.
		values.clear();
		values.put("photo", photo);
		// Stores the bytes and sets sync_photo to Constants.typeSingle in the same update. The
		// update hits every department row of this id under the account.
		values.put("sync_photo", Constants.typeSingle);
		database.update("T_GroupContacts", values, "_id=? and currentContactId=?",
				new String[] { String.valueOf(contactId),
						String.valueOf(MainApplication.contactId) });
	}

	/**
	 * 插入联系人拓展信息（保证单条信息，只针对没有联系人拓展数据的情况）
	 */
	public void insertExtIfAbsent(GrpContactExt contactExt) {
		// 先判断联系人拓展信息是否存在
		if (existsExt(contactExt.getContact_id()) <= 0) {
			// 不存在才插入
			String sql = "insert into T_GroupContacts_Ext "
					+ "(contact_id,dept_id,mobile,shortnum,officePhone,"
					+ "homePhone,currentContactId) " + " values(?,?,?,?,?,?,?)";
			// Reached only when existsExt finds no extension row for this contact id under the
			// account in any department, so a second department never gets its own row here. Only
			// the four phone fields are written, and null or empty values are stored as empty
			// text.
			SQLiteStatement stat = database
					.compileStatement(sql);
			stat.bindLong(1, contactExt.getContact_id());
			stat.bindLong(2, contactExt.getDept_id());
			stat.bindString(3,
					OfficeTextUtil.isEmpty(contactExt.getMobille()) ? ""
							: contactExt.getMobille());
			stat.bindString(4,
					OfficeTextUtil.isEmpty(contactExt.getShortNum()) ? ""
							: contactExt.getShortNum());
			stat.bindString(5,
					OfficeTextUtil.isEmpty(contactExt.getOfficePhone()) ? ""
							: contactExt.getOfficePhone());
			stat.bindString(6,
					OfficeTextUtil.isEmpty(contactExt.getHomePhone()) ? ""
							: contactExt.getHomePhone());
			stat.bindLong(7, MainApplication.contactId);
			stat.executeInsert();
			stat.close();
		}
	}

	/**
	 * 应用通用接口之企业通讯录层的同步服务
	 */
	public void applySync(SyncContact syncData) {
		// Runs the four batches in one transaction, in the order new contacts, changed contacts,
		// new extensions, changed extensions. A null or empty list is skipped. Any exception is
		// logged and rethrown, and because setTransactionSuccessful is then never reached,
		// endTransaction rolls back all batches together.
		database.beginTransaction();
		try {
			if( syncData.getAddList() != null && syncData.getAddList().size() > 0 ){
				insertContacts(syncData.getAddList());
			}
			if( syncData.getUpdateList() != null && syncData.getUpdateList().size() > 0 ){
				updateContacts(syncData.getUpdateList());
			}
			if( syncData.getAddExts() != null && syncData.getAddExts().size() > 0 ){
				insertExts(syncData.getAddExts());
			}
			if( syncData.getUpdateExts() != null && syncData.getUpdateExts().size() > 0 ){
				updateExts(syncData.getUpdateExts());
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			// Runs on failure as well as success, so the shared handle is never left inside an
			// open transaction after this method.
			database.endTransaction();
		}
	}

	/**
	 * 全量插入联系人
	 */
	public void replaceAllContacts(List<EntContactBase332> items) {
		// Full reload for the current account: deletes all its main and extension rows, then
		// inserts every item. This all happens in one transaction, so a failure during the inserts
		// also undoes the deletes.
		database.beginTransaction();
		database.delete("T_GroupContacts", "currentContactId="
				+ MainApplication.contactId, null);
		database.delete("T_GroupContacts_Ext", "currentContactId="
				+ MainApplication.contactId, null);
		// Extension rows written by a full reload carry only mobile and shortnum.
		String sqlExt = "insert into T_GroupContacts_Ext("
				+ "contact_id,dept_id,mobile,shortnum,currentContactId) values(?,?,?,?,?)";
		String sql = "insert into T_GroupContacts(_id,dept_id,email,name,phone,position,firstNamePy,firstNameToNumber,fullNamePy,fullNameToNumber,"
				+ "sync_status,sync_photo,sort_key,viewLev,openLev,openAccount,currentContactId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Both statements are compiled once and rebound for each item. Every placeholder is bound
		// on each pass, so no value carries over from the previous item.
		SQLiteStatement stat = database.compileStatement(sql);
		SQLiteStatement statExt = database.compileStatement(sqlExt);
		try {
			for (EntContactBase332 item : items) {
				stat.bindLong(1, item.getContactId());
				stat.bindLong(2, item.getDeptId());
				stat.bindString(3, OfficeTextUtil.isEmpty(item.getEmail()) ? "" : item.getEmail());
				stat.bindString(4, OfficeTextUtil.isEmpty(item.getName()) ? "" : item.getName());
				stat.bindString(5, OfficeTextUtil.isEmpty(item.getPhone()) ? "" : item.getPhone());
				stat.bindString(6, OfficeTextUtil.isEmpty(item.getPosition()) ? "" : item.getPosition());
				stat.bindString(7, OfficeTextUtil.isEmpty(item.getFirstNamePy()) ? "" : item.getFirstNamePy());
				stat.bindString(8, OfficeTextUtil.isEmpty(item.getFirstNameNum()) ? "" : item.getFirstNameNum());
				stat.bindString(9, OfficeTextUtil.isEmpty(item.getFullNamePy()) ? "" : item.getFullNamePy());
				// fullNameToNumber is always stored empty in a full reload. The item's
				// getFullNameNum value goes to the extension table's shortnum instead.
				stat.bindString(10, "");
				// A department id of -1 selects Constants.typeMulti for sync_status; any other
				// department id gives Constants.typeNone.
				if (item.getDeptId() == -1) {
					stat.bindLong(11, Constants.typeMulti);
				} else {
					stat.bindLong(11, Constants.typeNone);
				}
				// A getPhoto() of 0 stores Constants.typeSingle in sync_photo, any other value
				// Constants.typeNone; e.g. deptId 5 with photo 0 gives sync_status typeNone and
				// sync_photo typeSingle.
				if (item.getPhoto() == 0) {
					stat.bindLong(12, Constants.typeSingle);
				} else {
					stat.bindLong(12, Constants.typeNone);
				}
				stat.bindLong(13, item.getSort());
				stat.bindLong(14, item.getViewLev());
				stat.bindLong(15, item.getOpenLev());
				// The openAccount column is filled from the item's status.
				stat.bindLong(16, item.getStatus());
				stat.bindLong(17, MainApplication.contactId);
				stat.executeInsert();

				// 有扩展号才保存
				if( item.getFullNameNum() != null && item.getFullNameNum().length() > 0 ){
					// Reached only for a non-empty getFullNameNum. The row pairs that value as
					// shortnum with the main phone as mobile, under the same id and department as
					// the main row.
					statExt.bindLong(1, item.getContactId());
					statExt.bindLong(2, item.getDeptId());
					statExt.bindString(3, OfficeTextUtil.isEmpty(item.getPhone()) ? "" : item.getPhone());
					statExt.bindString(4, OfficeTextUtil.isEmpty(item.getFullNameNum()) ? "" : item.getFullNameNum());
					statExt.bindLong(5, MainApplication.contactId);
					statExt.executeInsert();
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			// Statements are closed before endTransaction commits or rolls back.
			stat.close();
			statExt.close();
			database.endTransaction();
		}
	}

	/**
	 * 加载全部联系人
	 */
	@SuppressLint("UseSparseArrays")
	public Object[] loadAllContacts() {
		//[0]：我关注的，[1]：我的好友，[2]：按部门分组，[3]：所有同事，[4]：所有关注的人

		Object[] datas = null;
		// Beyond the slot meanings listed above, slot [1] never repeats anyone already in [0], and
		// [4] holds ids rather than contact objects. Any exception makes the whole result null, so
		// callers must check for null before indexing.
		try {
			datas = new Object[5];

			Map<Long, List<GrpContact>> contactMap = new HashMap<Long, List<GrpContact>>(
					100);
			List<GrpContact> myCaresList = new ArrayList<GrpContact>();//我关注的
			List<GrpContact> frdsList = new ArrayList<GrpContact>();//我的好友

			List<GrpContact> allContacts = new ArrayList<GrpContact>();
			List<Long> allFavorites = new ArrayList<Long>();

			Set<Long> idSet = new HashSet<Long>();

			// The left join can return one row per extension row of a contact. Ordering by _id
			// keeps those rows together and makes slot [3] ascend by id.
			String querySql = "select t._id,t.dept_id,t.name,t.phone,t.email,"
					+ "t.position,t.photo,t.sync_status,t.sync_photo,"
					+ "t.firstNamePy,t.firstNameToNumber,t.fullNamePy,t.fullNameToNumber,"
					+ "t.sort_key,t1.contact_id,t1.shortnum,t.viewLev,t.openLev,t.openAccount"
					+ " from T_GroupContacts t"
					+ " left outer join T_GroupContacts_Ext t1"
					+ " on t._id = t1.contact_id"
					+ " where t.currentContactId = "
					+ MainApplication.contactId + " order by t._id asc ";
			net.sqlcipher.Cursor idCursor = database.rawQuery(querySql, null);
			// With no rows the empty containers are still returned, so every slot is non-null
			// whenever the array itself is.
			if (idCursor.getCount() == 0) {
				idCursor.close();
				datas[0] = myCaresList;
				datas[1] = frdsList;
				datas[2] = contactMap;
				datas[3] = allContacts;
				datas[4] = allFavorites;
			} else {
				//查询联系人在所有部门的索引信息
				Map<Long,Set<Long>> idxContactMap = deptIndex.buildTopLevelSubtrees();

				while (idCursor.moveToNext()) {
					GrpContact contact = new GrpContact();
					contact.set_id(idCursor.getLong(0));
					contact.setDept_id(idCursor.getLong(1));
					contact.setName(idCursor.getString(2));
					contact.setPhone(idCursor.getString(3));
					contact.setEmail(idCursor.getString(4));
					contact.setPosition(idCursor.getString(5));
					// Only the presence of photo bytes is kept, as a flag; the blob itself is not
					// held on the contact.
					byte[] img = idCursor.getBlob(6);
					if (img != null && img.length > 0) {
						contact.setPhotoFlag(1);
					}
					contact.setSync_status(idCursor.getInt(7));
					contact.setSync_photo(idCursor.getInt(8));

					contact.firstNamePy = idCursor.getString(9);
					contact.firstNameToNumber = idCursor.getString(10);
					contact.fullNamePy = idCursor.getString(11);
					contact.fullNameToNumber = idCursor.getString(12);
					contact.setSortKey(idCursor.getLong(13));
					// shortnum comes from the joined extension row and is null when the contact
					// has none.
					contact.setShortnum(idCursor.getString(15));
					contact.setViewLev(idCursor.getInt(16));
					contact.setOpenLev(idCursor.getInt(17));
					contact.setOpenAccount(idCursor.getInt(18));

					// Only the first row of each _id is kept, so join duplicates, and rows of the
					// same id in a second department, are skipped. Each contact therefore appears
					// in one group only.
					if( idSet.contains(contact.get_id())){
						continue;
					}
					idSet.add(contact.get_id());
					allContacts.add(contact);

					//查询我关注的
					if(idxContactMap.get(1L) != null && idxContactMap.get(1L).contains(contact.getDept_id())){
						myCaresList.add(contact);
						allFavorites.add(contact.get_id());
					}else if(idxContactMap.get(2L) != null && idxContactMap.get(2L).contains(contact.getDept_id())){
						frdsList.add(contact);
					}

					//放到分组MAP
					if (contactMap.containsKey(contact.getDept_id())) {
						List<GrpContact> contacts = contactMap.get(contact.getDept_id());
						contacts.add(contact);
					} else {
						List<GrpContact> contacts = new ArrayList<GrpContact>();
						contacts.add(contact);
						contactMap.put(contact.getDept_id(), contacts);
					}
				}
				idCursor.close();

				datas[0] = myCaresList;
				datas[1] = frdsList;

				//添加所有同事
				datas[3] = allContacts;
				//添加所有关注的人
				datas[4] = allFavorites;

				// 各分组的人员按照sort值正排序
				for (List<GrpContact> positionMembers : contactMap.values()) {
					// Collections.sort is stable, so contacts with equal sort_key keep the
					// ascending _id order from the query.
					Collections.sort(positionMembers,
							new Comparator<GrpContact>() {
								public int compareBySortKey(GrpContact lhs,
										GrpContact rhs) {
									// Compares explicitly rather than subtracting, which keeps
									// long keys from overflowing an int result.
									return lhs.getSortKey() < rhs.getSortKey() ? -1
											: (lhs.getSortKey() == rhs.getSortKey() ? 0 : 1);
								}

								@Override
								public int compare(GrpContact lhs,
										GrpContact rhs) {
									return compareBySortKey(lhs, rhs);
								}
							});
				}
				datas[2] = contactMap;
			}
			return datas;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取联系人信息(包括联系人拓展表的信息)
	 */
	public GrpContact getContactDetail(long contactId, long deptId) {
		GrpContact contact = null;
		try {
			// Combines the main row with its extension row. Any exception is swallowed and
			// whatever was loaded so far is returned; e.g. a missing main row with an existing
			// extension row ends in an exception on the null contact and yields null.
			contact = getContactById(contactId, deptId);
			GrpContactExt ext = getExtById(contactId, deptId);
			if (ext != null) {
				contact.setContactExt(ext);
			}
		} catch (Exception ex) {
		}
		return contact;
	}

	/**
	 * 通过电话号码搜索联系人信息
	 * 
	 * @return 返回NULL 标示手机没有电话信息
	 */
	public GrpContact findContactByPhone(String phone) {
		GrpContact contact = null;
		// The shared helper normalizes the input once, and the same text is then compared against
		// the enterprise columns and the device column.
		String findPhone = OfficeTextUtil.stripChinaCodeAndSeparators(phone);
		net.sqlcipher.Cursor c = null;
		Cursor mc = null;
		// The enterprise book is searched first: the number may equal the main phone or any of
		// four extension numbers. The join requires the same contact and department, and only the
		// first result row is used.
		try {
			// 先从企业通讯录查找，再从手机通讯录查找
			String querySql = "SELECT t1._id,t1.name,t1.dept_id,t1.position, "
					+ "t1.photo,t1.viewLev,t1.openLev,t1.openAccount "
					+ "FROM T_GroupContacts t1 LEFT JOIN T_GroupContacts_Ext t2 "
					+ "ON (t1._id = t2.contact_id AND t1.dept_id = t2.dept_id) "
					+ "WHERE (t1.phone = ? OR t2.mobile = ? OR t2.shortnum = ? OR "
					+ "t2.homePhone = ? OR t2.officePhone = ?) "
					+ "and t1.currentContactId = ?";
			String[] args = new String[] { findPhone, findPhone, findPhone,
					findPhone, findPhone,
					String.valueOf(MainApplication.contactId) };
			c = database.rawQuery(querySql, args);
			if (c.moveToNext()) {
				contact = new GrpContact();
				contact.set_id(c.getInt(0));
				contact.setName(c.getString(1));
				contact.setDept_id(c.getInt(2));
				contact.setPosition(c.getString(3));
				// Marks the result as coming from the enterprise book; the device branch sets
				// false.
				contact.setGrpContact(true);
				byte[] photo = c.getBlob(4);
				if (null != photo && photo.length != 0) {
					// Unlike loadAllContacts, this decodes the full photo into a Bitmap.
					contact.setPhoteBitmap(BitmapUtils.bytesToBitmap(photo));
				}
				contact.setViewLev(c.getInt(5));
				contact.setOpenLev(c.getInt(6));
				contact.setOpenAccount(c.getInt(7));
			} else {
				// Stored device numbers are stripped of spaces, hyphens and the '+86' text before
				// being compared with the normalized input.
				String PHONE_FORMAT = "replace(replace(replace(data1, ' ' , ''), '-', ''),'+86','') = ?";
				mc = context.getContentResolver().query(
						Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME,
								Phone.CONTACT_ID }, PHONE_FORMAT,
						new String[] { findPhone }, null);
				if (mc != null) {
					if (mc.moveToNext()) {
						contact = new GrpContact();
						String mobileName = mc.getString(0);
						// This id comes from the device contacts provider, not from
						// T_GroupContacts.
						int contactId = mc.getInt(1);// 主键id
						contact.set_id(contactId);
						Bitmap mobilePhoto = null;
						try {
							// A failed photo load is only logged; the contact is still returned,
							// without a photo.
							mobilePhoto = loadContactPhoto(findPhone);
						} catch (Exception pe) {
							Log.e("DB_INFO", "load contact photo failed", pe);
						}
						if (mobilePhoto != null) {
							contact.setPhoteBitmap(mobilePhoto);
						}
						contact.setName(mobileName);
						contact.setGrpContact(false);
					}
					mc.close();
				} else {
					// A null provider cursor means no device match, so null is returned.
					contact = null;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
			if (mc != null) {
				mc.close();
			}
		}
		return contact;
	}

	/**
	 * 根据用户id查询岗位
	 */
	public String getPositionById(long contactId) {
		String querySql = "select position from T_GroupContacts where _id = ? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		// Returns empty text when no row exists, but null when the row's position column is null.
		String position = "";
		if (c.moveToFirst()) {
			position = c.getString(0);
		}
		c.close();
		return position;
	}

	/**
	 * 更新联系人扩展信息
	 */
	public void updateExt(GrpContactExt item) {
		// Overwrites all sixteen detail fields, so any field left empty in item is stored as empty
		// text rather than keeping its old value. Matches on contact id and account only, so the
		// contact's extension rows in every department are updated.
		String sql = "update T_GroupContacts_Ext set "
				+ "mobile = ?,shortnum = ?,officePhone = ?,homePhone = ?,"
				+ "officeAddr = ?,homeAddr = ?,QQ = ?,feixin = ?," + "msn = ?"
				+ ",perwebsite = ?," + "fax = ?,attr1 = ?,"
				+ "attr2 = ?,attr3 = ?,attr4 = ?,attr5 = ? where "
				+ "contact_id = ? and currentContactId = ?";
		SQLiteStatement stat = database
				.compileStatement(sql);
		stat.bindString(1,
				OfficeTextUtil.isEmpty(item.getMobille()) ? "" : item
						.getMobille());
		stat.bindString(2,
				OfficeTextUtil.isEmpty(item.getShortNum()) ? "" : item
						.getShortNum());
		stat.bindString(3,
				OfficeTextUtil.isEmpty(item.getOfficePhone()) ? "" : item
						.getOfficePhone());
		stat.bindString(4,
				OfficeTextUtil.isEmpty(item.getHomePhone()) ? "" : item
						.getHomePhone());

		stat.bindString(5,
				OfficeTextUtil.isEmpty(item.getOfficeAddr()) ? "" : item
						.getOfficeAddr());
		stat.bindString(6,
				OfficeTextUtil.isEmpty(item.getHomeAddr()) ? "" : item
						.getHomeAddr());
		stat.bindString(7,
				OfficeTextUtil.isEmpty(item.getQQ()) ? "" : item.getQQ());
		stat.bindString(8,
				OfficeTextUtil.isEmpty(item.getFeixin()) ? "" : item
						.getFeixin());

		stat.bindString(9,
                OfficeTextUtil.isEmpty(item.getMsn()) ? "" : item.getMsn());
		stat.bindString(10,
                OfficeTextUtil.isEmpty(item.getPerwebsite()) ? "" : item
                        .getPerwebsite());
		stat.bindString(11,
				OfficeTextUtil.isEmpty(item.getFax()) ? "" : item.getFax());
		stat.bindString(12,
				OfficeTextUtil.isEmpty(item.getAttr1()) ? "" : item.getAttr1());

		stat.bindString(13,
				OfficeTextUtil.isEmpty(item.getAttr2()) ? "" : item.getAttr2());
		stat.bindString(14,
				OfficeTextUtil.isEmpty(item.getAttr3()) ? "" : item.getAttr3());
		stat.bindString(15,
				OfficeTextUtil.isEmpty(item.getAttr4()) ? "" : item.getAttr4());
		stat.bindString(16,
				OfficeTextUtil.isEmpty(item.getAttr5()) ? "" : item.getAttr5());

		stat.bindLong(17, item.getContact_id());
		stat.bindLong(18, MainApplication.contactId);

		// execute is used because an update returns no row id.
		stat.execute();
		stat.close();
	}

	/**
	 * 插入联系人联系人信息
	 */
	public void insertContacts(List<GrpContact> list) {
		// Inserts each item with its own sync flags, unlike replaceAllContacts, which derives
		// them. It opens no transaction itself and rethrows any failure after logging.
		String sql = "insert into T_GroupContacts(_id,dept_id,email,name,phone,position,firstNamePy,firstNameToNumber,fullNamePy,fullNameToNumber,sync_status,sync_photo,sort_key,viewLev,openLev,openAccount,currentContactId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = database
				.compileStatement(sql);
		try {
			for (GrpContact item : list) {
				Logger.debug("DB_INFO", "增量同步插入联系人："+item);

				stat.bindLong(1, item.get_id());
				stat.bindLong(2, item.getDept_id());
				stat.bindString(3,
						OfficeTextUtil.isEmpty(item.getEmail()) ? "" : item
								.getEmail());
				stat.bindString(4,
						OfficeTextUtil.isEmpty(item.getName()) ? "" : item
								.getName());
				stat.bindString(5,
						OfficeTextUtil.isEmpty(item.getPhone()) ? "" : item
								.getPhone());
				stat.bindString(6,
						OfficeTextUtil.isEmpty(item.getPosition()) ? "" : item
								.getPosition());
				stat.bindString(7,
						OfficeTextUtil.isEmpty(item.firstNamePy) ? ""
								: item.firstNamePy);
				stat.bindString(8,
						OfficeTextUtil.isEmpty(item.firstNameToNumber) ? ""
								: item.firstNameToNumber);
				stat.bindString(9,
						OfficeTextUtil.isEmpty(item.fullNamePy) ? "" : item
								.fullNamePy);
				stat.bindString(10,
						OfficeTextUtil.isEmpty(item.fullNameToNumber) ? ""
								: item.fullNameToNumber);

				stat.bindLong(11, item.getSync_status());
				stat.bindLong(12, item.getSync_photo());
				stat.bindLong(13, item.getSortKey());
				stat.bindLong(14, item.getViewLev());
				stat.bindLong(15, item.getOpenLev());
				stat.bindLong(16, item.getOpenAccount());
				stat.bindLong(17, MainApplication.contactId);
				stat.executeInsert();
			}
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			stat.close();
		}
	}

	/**
	 * 通过用户id查询联系人
	 */
	public GrpContact getContactById(long contactId, long deptId) {
		// If several rows match, the loop keeps the last one; null when none. Photo bytes are
		// returned in full rather than as a flag.
		GrpContact contact = null;
		String querySql = "select _id,dept_id,email,name,phone,position,photo,sync_status,sync_photo,viewLev,openLev,openAccount"
				+ " from T_GroupContacts where _id=? and currentContactId=?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) });
		while (c.moveToNext()) {
			contact = new GrpContact();
			contact.set_id(c.getLong(0));
			contact.setDept_id(c.getLong(1));
			contact.setEmail(c.getString(2));
			contact.setName(c.getString(3));
			contact.setPhone(c.getString(4));
			contact.setPosition(c.getString(5));
			byte[] img = c.getBlob(6);
			if (img != null && img.length != 0) {
				contact.setPhoto(img);
			}
			contact.setSync_status(c.getInt(7));
			contact.setSync_photo(c.getInt(8));
			contact.setViewLev(c.getInt(9));
			contact.setOpenLev(c.getInt(10));
			contact.setOpenAccount(c.getInt(11));
		}
		c.close();
		return contact;
	}

	/**
	 * 通过用户id查询用户姓名
	 */
	public String getNameById(long contactId) {
		String querySql = "select name from T_GroupContacts where _id = ? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		// null when no row exists for this id under the account.
		String name = null;
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}

	/**
	 * 通过电话号码查询联系人姓名
	 */
	public String getNamesByPhones(String phones) {
		// Resolves a comma-separated list of numbers to a comma-separated list of labels:
		// enterprise names first, then device-contact names, then any number still unresolved, as
		// itself.
		StringBuffer names = new StringBuffer();
		String[] phoneArray = phones.split(",");
		List<String> phoneList = ArrayUtils.toList(phones.split(","));
		List<Integer> companyGroupTempList = new ArrayList<Integer>();
		StringBuilder placeholders = new StringBuilder();
		// Slot 0 carries the account id for the first placeholder and the phones follow; e.g.
		// '111,222' gives 'phone in (?,?)' with arguments [account, 111, 222].
		String[] queryArgs = new String[phoneArray.length + 1];
		queryArgs[0] = String.valueOf(MainApplication.contactId);
		for (int i = 0; i < phoneArray.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			queryArgs[i + 1] = phoneArray[i];
		}
		String querySql = "SELECT _id ,name ,phone FROM T_GroupContacts WHERE currentContactId = ?"
				+ " and phone in ("
				+ placeholders.toString()
				+ ")";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, queryArgs);
		while (c.moveToNext()) {
			int id = c.getInt(0);
			// A contact matched through two of the numbers is named only once.
			if (!companyGroupTempList.contains(id)) {
				names.append(c.getString(1) + ",");
				companyGroupTempList.add(id);
				// Removes the matched number so the device lookup below does not resolve it a
				// second time.
				phoneList.remove(c.getString(2));// 从号码列表中将找到匹配的联系人移除
			}
		}
		c.close();

		// One provider query per remaining number, with stored numbers stripped of spaces, hyphens
		// and '+86'. The first match's name is used, and that number leaves the list through the
		// iterator.
		if (phoneList.size() > 0) {
			for (Iterator<String> iterator = phoneList.iterator(); iterator
					.hasNext();) {
				String phone = iterator.next();
				Cursor maCursor = context
						.getContentResolver()
						.query(Phone.CONTENT_URI,
								new String[] { Phone.DISPLAY_NAME },
								"replace(replace(replace(data1, ' ' , ''), '-', ''),'+86','') = ?",
								new String[] { phone }, null);
				if (maCursor != null) {
					if (maCursor.moveToNext()) {
						names.append(maCursor.getString(0) + ",");
						iterator.remove();
					}
					maCursor.close();
				}
			}
		}

		// Whatever the two lookups could not resolve is shown as the raw number.
		if (phoneList.size() > 0) {
			for (String phone : phoneList) {
				names.append(phone + ",");
			}
		}
		// Cuts the final trailing comma; e.g. one enterprise match 'A' and one unresolved '222'
		// give 'A,222'.
		return names.subSequence(0, names.length() - 1).toString();
	}

	/**
	 * 修改联系人表
	 */
	public void updateContacts(List<GrpContact> list) {
		// Rewrites every column, dept_id included, for rows with this _id under the account, so an
		// update can move a contact to another department. Failures are logged and rethrown to the
		// caller's transaction.
		String sql = "update T_GroupContacts set email=?,name=?,phone=?,"
				+ "position=?,firstNamePy=?,firstNameToNumber=?,fullNamePy=?,"
				+ "fullNameToNumber=?,sync_status=?,"
				+ "sync_photo=?,sort_key=?,dept_id=?,viewLev=?,openLev=?,openAccount=? where _id=? and currentContactId=?";
		SQLiteStatement stat = database
				.compileStatement(sql);
		try {
			for (GrpContact item : list) {
				Logger.debug("DB_INFO", "增量同步修改联系人："+item);
				
				stat.bindString(1,
						OfficeTextUtil.isEmpty(item.getEmail()) ? "" : item
								.getEmail());
				stat.bindString(2,
						OfficeTextUtil.isEmpty(item.getName()) ? "" : item
								.getName());
				stat.bindString(3,
						OfficeTextUtil.isEmpty(item.getPhone()) ? "" : item
								.getPhone());
				stat.bindString(4,
						OfficeTextUtil.isEmpty(item.getPosition()) ? "" : item
								.getPosition());
				stat.bindString(5,
						OfficeTextUtil.isEmpty(item.firstNamePy) ? ""
								: item.firstNamePy);
				stat.bindString(6,
						OfficeTextUtil.isEmpty(item.firstNameToNumber) ? ""
								: item.firstNameToNumber);
				stat.bindString(7,
						OfficeTextUtil.isEmpty(item.fullNamePy) ? "" : item
								.fullNamePy);
				stat.bindString(8,
						OfficeTextUtil.isEmpty(item.fullNameToNumber) ? ""
								: item.fullNameToNumber);

				stat.bindLong(9, item.getSync_status());// 同步类型
				stat.bindLong(10, item.getSync_photo());// 是否需要同步头像
				stat.bindLong(11, item.getSortKey());
				stat.bindLong(12, item.getDept_id());
				stat.bindLong(13, item.getViewLev());
				stat.bindLong(14, item.getOpenLev());
				stat.bindLong(15, item.getOpenAccount());
				stat.bindLong(16, item.get_id());
				stat.bindLong(17, MainApplication.contactId);

				stat.execute();
			}
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			stat.close();
		}
	}

	/**
	 * 通过用户id查询联系人类型
	 */
	public int getViewLevById(long contactId) {
		String querySql = "select viewLev from T_GroupContacts where _id = ? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		// 0 when no row exists for this id under the account.
		int viewLev = 0;
		if (c.moveToFirst()) {
			viewLev = c.getInt(0);
		}
		c.close();
		return viewLev;
	}

	/**
	 * 通过电话号码查询联系人
	 */
	public GrpContact findContactByMobile(String cname) {
		GrpContact contact = null;
		// Strips spaces, hyphens and '+86' from the input itself, so cname must be non-null.
		cname = cname.replace(" ", "").replace("-", "").replace("+86", "");
		String querySql = "select t1._id,t1.name,t1.phone,t1.dept_id,t1.position,"
				+ "t1.photo,t1.viewLev,t1.openLev,t1.openAccount "
				+ "from T_GroupContacts t1 "
				+ "left join T_GroupContacts_Ext t2 "
				+ "on (t1._id = t2.contact_id and t1.dept_id = t2.dept_id) "
				+ "where (t1.phone=? or t2.mobile=? or t2.shortnum=? or t2.officePhone=? or t2.homePhone=?) "
				+ "and t1.currentContactId=?";
		String[] args = new String[] { cname, cname, cname, cname, cname,
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		// Each matching row replaces the previous one, so the last row wins. Only a photo flag is
		// set, not the bytes.
		while (c.moveToNext()) {
			contact = new GrpContact();
			contact.set_id(c.getInt(0));
			contact.setName(c.getString(1));
			contact.setPhone(c.getString(2));
			contact.setDept_id(c.getInt(3));
			contact.setPosition(c.getString(4));
			byte[] photo = c.getBlob(5);
			if (null != photo && photo.length != 0) {
				contact.setPhotoFlag(1);
			}
			contact.setViewLev(c.getInt(6));
			contact.setOpenLev(c.getInt(7));
			contact.setOpenAccount(c.getInt(8));
		}
		c.close();
		return contact;
	}

	/**
	 * 根据用户id查找座机号码和手机号码列表
	 */
	public List<String> getPhonesByIdAndDept(long contactId, long deptId) {
		// Returns null when no extension row exists for this contact and department, and an empty
		// list when the row holds only blank numbers.
		List<String> phones = null;
		String querySql = "select mobile,shortnum,officePhone,homePhone from T_GroupContacts_Ext where contact_id=? and dept_id=? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(deptId), String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		while (c.moveToNext()) {
			// The list is rebuilt for each row, so with several rows only the last one's numbers
			// are returned, in the order mobile, short number, office, home.
			phones = new ArrayList<String>();
			if (OfficeTextUtil.isNotBlank(c.getString(0))) {
				phones.add(c.getString(0));
			}
			if (OfficeTextUtil.isNotBlank(c.getString(1))) {
				phones.add(c.getString(1));
			}
			if (OfficeTextUtil.isNotBlank(c.getString(2))) {
				phones.add(c.getString(2));
			}
			if (OfficeTextUtil.isNotBlank(c.getString(3))) {
				phones.add(c.getString(3));
			}
		}
		c.close();
		return phones;
	}

	/**
	 * 根据主键id和部门id删除联系人
	 */
	public void deleteContacts(List<DeletedEntContact> deletedContacts) {
		// Deletes each item's department row, then clears the contact's extension rows in all
		// departments only when that delete removed something. It opens no transaction itself, and
		// any exception is rethrown.
		try {
			for (DeletedEntContact item : deletedContacts) {
				Logger.debug("DB_INFO", "增量同步删除联系人："+item);
				
				int deleteContacts = deleteByIdAndDept(item.getContactId(),
						(int) item.getDeptId());
				if (deleteContacts > 0) {
					deleteExtByContactId(item.getContactId());
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 通过用户id查询联系人拓展信息
	 */
	public GrpContactExt getExtById(long contactId, long deptId) {
		// Returns null when no extension row exists; with several rows the last one wins.
		GrpContactExt contactExt = null;
		String querySql = "select contact_id,mobile,shortnum,officePhone,homePhone,officeAddr,homeAddr,QQ,feixin,msn,"
				+ "perwebsite,fax,attr1,attr2,attr3,attr4,attr5"
				+ " from T_GroupContacts_Ext where contact_id = ? and currentContactId = ?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) });
		while (c.moveToNext()) {
			contactExt = new GrpContactExt();
			contactExt.setContact_id(c.getLong(0));
			contactExt.setMobille(c.getString(1));
			contactExt.setShortNum(c.getString(2));
			contactExt.setOfficePhone(c.getString(3));
			contactExt.setHomePhone(c.getString(4));
			contactExt.setOfficeAddr(c.getString(5));
			contactExt.setHomeAddr(c.getString(6));
			contactExt.setQQ(c.getString(7));
			contactExt.setFeixin(c.getString(8));
			contactExt.setMsn(c.getString(9));
			contactExt.setPerwebsite(c.getString(10));
			contactExt.setFax(c.getString(11));
			contactExt.setAttr1(c.getString(12));
			contactExt.setAttr2(c.getString(13));
			contactExt.setAttr3(c.getString(14));
			contactExt.setAttr4(c.getString(15));
			contactExt.setAttr5(c.getString(16));

			// getPhones() receives the non-blank numbers in the order mobile, short number,
			// office, home; e.g. mobile '111' and home '444' give [111, 444].
			if (OfficeTextUtil.isNotBlank(contactExt.getMobille())) {
				contactExt.getPhones().add(contactExt.getMobille());
			}
			if (OfficeTextUtil.isNotBlank(contactExt.getShortNum())) {
				contactExt.getPhones().add(contactExt.getShortNum());
			}
			if (OfficeTextUtil.isNotBlank(contactExt.getOfficePhone())) {
				contactExt.getPhones().add(contactExt.getOfficePhone());
			}
			if (OfficeTextUtil.isNotBlank(contactExt.getHomePhone())) {
				contactExt.getPhones().add(contactExt.getHomePhone());
			}
		}
		c.close();
		return contactExt;
	}

	/**
	 * 通过用户id查询联系人电话信息
	 */
	public String getPhoneById(long contactId) {
		String querySql = "select phone from T_GroupContacts where _id = ? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		String phone = null;
		if (c.moveToFirst()) {
			phone = c.getString(0);
		}
		c.close();
		return phone;
	}

	/**
	 * 插入联系人扩展信息
	 */
	public void insertExts(List<GrpContactExt> list) {
		// Same column set as insertExtIfAbsent, but run in a loop on one compiled statement for
		// incremental sync. Failures are logged and rethrown.
		String sql = "insert into T_GroupContacts_Ext (contact_id,dept_id,mobile,shortnum,officePhone,"
				+ "homePhone,currentContactId) "
				+ " values(?,?,?,?,?,?,?)";
		SQLiteStatement stat = database
				.compileStatement(sql);
		try {
			for (GrpContactExt item : list) {
				Logger.debug("DB_INFO", "增量同步插入联系人拓展信息："+item);
				
				// Skips an item whose contact already has an extension row under the account in
				// any department, so a second department's extension for that contact is not
				// inserted.
				if (existsExt(item.getContact_id()) <= 0) {
					stat.bindLong(1, item.getContact_id());
					stat.bindLong(2, item.getDept_id());
					stat.bindString(
							3,
							OfficeTextUtil.isEmpty(item.getMobille()) ? ""
									: item.getMobille());
					stat.bindString(
							4,
							OfficeTextUtil.isEmpty(item.getShortNum()) ? ""
									: item.getShortNum());
					stat.bindString(
							5,
							OfficeTextUtil.isEmpty(item.getOfficePhone()) ? ""
									: item.getOfficePhone());
					stat.bindString(
							6,
							OfficeTextUtil.isEmpty(item.getHomePhone()) ? ""
									: item.getHomePhone());
					stat.bindLong(7, MainApplication.contactId);
					stat.executeInsert();
				}
			}
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			stat.close();
		}
	}

	/**
	 * 根据id查询联系人头像
	 */
	public Bitmap getPhotoById(long contactId) {
		String querySql = "select photo from T_GroupContacts where _id = ? and currentContactId = ?";
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		Bitmap result = null;
		// Decodes only stored bytes. Returns null for a missing row or an empty photo, without
		// consulting device contacts.
		if (c.moveToFirst()) {
			byte[] photoBinary = c.getBlob(c.getColumnIndex("photo"));
			if (photoBinary != null && photoBinary.length > 0) {// 如果已缓存则读取存储的头像
				result = BitmapUtils.bytesToBitmap(photoBinary);
			}
		}
		c.close();
		return result;
	}

	/**
	 * 修改联系人拓展表信息
	 */
	public void updateExts(List<GrpContactExt> list) {
		// Same full overwrite as updateExt, applied to each item on one shared statement. A
		// contact without an extension row gets no new row, because the update matches nothing.
		String sql = "update T_GroupContacts_Ext set "
				+ "mobile = ?,shortnum = ?,officePhone = ?,homePhone = ?,"
				+ "officeAddr = ?,homeAddr = ?,QQ = ?,feixin = ?,"
				+ "msn = ?,perwebsite = ?,fax = ?,attr1 = ?,"
				+ "attr2 = ?,attr3 = ?,attr4 = ?,attr5 = ? where "
				+ "contact_id = ? and currentContactId = ?";
		SQLiteStatement stat = database
				.compileStatement(sql);
		try {
			for (GrpContactExt item : list) {
				Logger.debug("DB_INFO", "增量同步修改联系人拓展信息："+item);
				
				stat.bindString(1,
						OfficeTextUtil.isEmpty(item.getMobille()) ? "" : item
								.getMobille());
				stat.bindString(2,
						OfficeTextUtil.isEmpty(item.getShortNum()) ? "" : item
								.getShortNum());
				stat.bindString(
						3,
						OfficeTextUtil.isEmpty(item.getOfficePhone()) ? ""
								: item.getOfficePhone());
				stat.bindString(4,
						OfficeTextUtil.isEmpty(item.getHomePhone()) ? "" : item
								.getHomePhone());

				stat.bindString(5,
						OfficeTextUtil.isEmpty(item.getOfficeAddr()) ? "" : item
								.getOfficeAddr());
				stat.bindString(6,
						OfficeTextUtil.isEmpty(item.getHomeAddr()) ? "" : item
								.getHomeAddr());
				stat.bindString(7,
						OfficeTextUtil.isEmpty(item.getQQ()) ? "" : item.getQQ());
				stat.bindString(8,
						OfficeTextUtil.isEmpty(item.getFeixin()) ? "" : item
								.getFeixin());
				stat.bindString(9,
                        OfficeTextUtil.isEmpty(item.getMsn()) ? "" : item
                                .getMsn());
				stat.bindString(10,
                        OfficeTextUtil.isEmpty(item.getPerwebsite()) ? "" : item
                                .getPerwebsite());
				stat.bindString(11,
						OfficeTextUtil.isEmpty(item.getFax()) ? "" : item.getFax());
				stat.bindString(12,
						OfficeTextUtil.isEmpty(item.getAttr1()) ? "" : item
								.getAttr1());
				stat.bindString(13,
						OfficeTextUtil.isEmpty(item.getAttr2()) ? "" : item
								.getAttr2());
				stat.bindString(14,
						OfficeTextUtil.isEmpty(item.getAttr3()) ? "" : item
								.getAttr3());
				stat.bindString(15,
						OfficeTextUtil.isEmpty(item.getAttr4()) ? "" : item
								.getAttr4());
				stat.bindString(16,
						OfficeTextUtil.isEmpty(item.getAttr5()) ? "" : item
								.getAttr5());
				stat.bindLong(17, item.getContact_id());
				stat.bindLong(18, MainApplication.contactId);

				stat.execute();
			}
		} catch (Exception e) {
			Log.e("DB_INFO", e.getMessage());
			throw e;
		} finally {
			stat.close();
		}
	}

	/**
	 * 根据id查询联系人是否存在
	 */
	public int existsById(long contactId) {
		// Returns 1 when at least one row exists for this id in any department under the account,
		// otherwise 0.
		String querySql = "select _id,dept_id from T_GroupContacts where _id = ? and currentContactId = ?";
		int exists = 0;
		String[] args = new String[] { String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) };
		net.sqlcipher.Cursor c = database.rawQuery(querySql, args);
		if (c != null && c.getCount() > 0) {
			exists = 1;
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
		}
		return exists;
	}

	/**
	 * 根据联系人id查询联系人信息以及联系人拓展信息
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Long, GrpContact> getContactMapByIds(
			List<DeletedEntContact> deteted) {
		// Builds a literal id list such as '(4,9)' from the deleted entries; an empty list leaves
		// '()'.
		StringBuffer sbId = new StringBuffer("(");
		for (int i = 0; i < deteted.size(); i++) {
			sbId.append(deteted.get(i).getContactId()).append(",");
		}
		if (sbId.length() > 1) {
			sbId.deleteCharAt(sbId.length() - 1);
		}
		String querySql = "select _id,dept_id,email,name,phone,position,photo,sync_status,sync_photo"
				+ " from T_GroupContacts where _id in "
				+ sbId.append(")").toString()
				+ " and currentContactId = "
				+ MainApplication.contactId;
		HashMap<Long, GrpContact> contactMap = new HashMap<Long, GrpContact>();
		net.sqlcipher.Cursor c = database.rawQuery(querySql, null);
		while (c.moveToNext()) {
			GrpContact contact = new GrpContact();
			contact.set_id(c.getLong(0));
			contact.setDept_id(c.getLong(1));
			contact.setEmail(c.getString(2));
			contact.setName(c.getString(3));
			contact.setPhone(c.getString(4));
			contact.setPosition(c.getString(5));
			byte[] img = c.getBlob(6);
			if (img != null && img.length != 0) {
				contact.setPhoto(img);
			}
			contact.setSync_status(c.getInt(7));
			contact.setSync_photo(c.getInt(8));
			// One extra query per row fetches its extension data.
			contact.setContactExt(getExtById(c.getInt(0), c.getInt(1)));
			// Keyed by _id, so when one id has rows in several departments, the last row read
			// replaces the earlier ones.
			contactMap.put(contact.get_id(), contact);
		}
		c.close();
		return contactMap;
	}

	/**
	 * 通过id查询联系人基本信息
	 */
	public GrpContact getBasicById(long contactId) {
		// Only department, email, position and phone are filled; _id is not set on the result, and
		// the last matching row wins.
		GrpContact item = null;
		String querySql = "select dept_id,email,position,phone from T_GroupContacts where _id = ? and currentContactId = ?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				String.valueOf(contactId),
				String.valueOf(MainApplication.contactId), });
		while (c.moveToNext()) {
			item = new GrpContact();
			item.setDept_id(c.getInt(0));
			item.setEmail(c.getString(1));
			item.setPosition(c.getString(2));
			item.setPhone(c.getString(3));
		}
		c.close();
		return item;
	}

	/**
	 * 根据userId集合，查询他们在通讯录中的中文名
	 */
	public List<MsgReadStatus> getReadStatuses(List<Long> userIds) {
		List<MsgReadStatus> readers = new ArrayList<MsgReadStatus>();
		if (userIds != null && userIds.size() != 0) {
			// List.toString gives text like '[1, 2]', which the bracket swap turns into the SQL
			// list '(1, 2)'. A null or empty input returns an empty list without querying.
			String ids = userIds.toString().replace("[", "(")
					.replace("]", ")");
			StringBuilder sb = new StringBuilder();
			sb.append("select ").append("_id").append(", ")
					.append("name").append(", ")
					.append("phone").append(", ")
					.append("openLev")
					.append(" from ").append("T_GroupContacts")
					.append(" where ").append("_id")
					.append(" in ").append(ids)
					.append(" and currentContactId = " + MainApplication.contactId);
			net.sqlcipher.Cursor cu = database.rawQuery(sb.toString(), null);
			while (cu.moveToNext()) {
				MsgReadStatus item = new MsgReadStatus(cu.getInt(0),
						cu.getString(1), cu.getString(2), cu.getInt(3));
				readers.add(item);
			}
			cu.close();
		}
		return readers;
	}

	/**
	 * 根据id查询完整的联系人信息
	 */
	public GrpContact getFullContactById(long contactId) {
		// Loads one id with the photo reduced to a flag and the pinyin and number fields filled.
		// Sort key and short number are not loaded, and the last matching row wins.
		GrpContact contact = null;
		String querySql = "select _id,dept_id,name,phone,email,position,photo,sync_status,sync_photo,firstNamePy,"
				+ "firstNameToNumber,fullNamePy,fullNameToNumber,viewLev,openLev,openAccount"
				+ " from T_GroupContacts where _id = ? and currentContactId = ?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) });
		while (c.moveToNext()) {
			contact = new GrpContact();
			contact.set_id(c.getLong(0));
			contact.setDept_id(c.getLong(1));
			contact.setName(c.getString(2));
			contact.setPhone(c.getString(3));
			contact.setEmail(c.getString(4));
			contact.setPosition(c.getString(5));
			byte[] photo = c.getBlob(6);
			if (null != photo && photo.length > 0) {
				contact.setPhotoFlag(1);
			}
			contact.setSync_status(c.getInt(7));
			contact.setSync_photo(c.getInt(8));

			contact.firstNamePy = c.getString(9);
			contact.firstNameToNumber = c.getString(10);
			contact.fullNamePy = c.getString(11);
			contact.fullNameToNumber = c.getString(12);

			contact.setViewLev(c.getInt(13));
			contact.setOpenLev(c.getInt(14));
			contact.setOpenAccount(c.getInt(15));
		}
		if (c != null) {
			c.close();
		}
		return contact;
	}

	/**
	 * 通过用户id查询联系人拓展信息是否存在
	 */
	public int existsExt(long contactId) {
		// Returns 1 if any extension row exists for this contact under the account in any
		// department, otherwise 0. insertExtIfAbsent and insertExts use it to keep one row per
		// contact.
		String querySql = "select contact_id from T_GroupContacts_Ext where contact_id = ? and currentContactId = ?";
		net.sqlcipher.Cursor c = database.rawQuery(querySql, new String[] {
				String.valueOf(contactId),
				String.valueOf(MainApplication.contactId) });
		int exists = 0;
		if (c != null && c.getCount() > 0) {
			exists = 1;
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
		}
		return exists;
	}

	/**
	 * 将联系人的状态设置为已经同步到服务器
	 */
	public void markSynced(long contactId) {
		// Sets sync_status to Constants.typeSingle on every row with this id under the account,
		// after clearing the shared values of any photo fields left by updatePhoto.
		values.clear();
		values.put("sync_status", Constants.typeSingle);
		database.update("T_GroupContacts", values, "_id = ? and currentContactId = ?",
				new String[] { String.valueOf(contactId),
						String.valueOf(MainApplication.contactId) });
	}

}
