/*
 * Keeps a per-contact list of frequently used contacts in frequenter_contacts. Each row holds a
 * pid, a ptype, an entType, a use count and the time of last use. insertFrequenter starts a row at
 * count 1, and incrementCount raises the count and refreshes lastTime. getFrequentContacts ranks
 * rows by count and then recency, and resolves each pid through CallsLogDao when ptype is 1 or
 * through GroupContactDao otherwise. Rows whose target no longer resolves are deleted afterwards.
 * Every statement is limited to rows whose currentContactId equals MainApplication.contactId.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.PerContact;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDao {
    /**
     * Kept so getFrequentContacts can build the GroupContactDao and CallsLogDao it resolves rows
     * through.
     */
    private Context context;

    private AddressBookDbHelper dbHelper;
    private SQLiteDatabase database;



    public ContactDao(Context context) {
        dbHelper = AddressBookDbHelper.getInstance(context);
    	database = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        this.context = context;
    }

    /**
     * Creates a row with count 1, lastTime set to now and the current contact as owner. It returns
     * the row id from insert.
     */
    public long insertFrequenter(long pid,int ptype,int entType){
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("ptype",ptype);
        cv.put("entType",entType);
        cv.put("count", 1);
        cv.put("lastTime", System.currentTimeMillis());
        cv.put("currentContactId", MainApplication.contactId);
        return database.insert("frequenter_contacts", null, cv);
    }

    public List<GrpContact> getFrequentContacts(){
        // Reads at most 50 rows, sorted by count and then lastTime, both descending.
        Cursor cr = database.query("frequenter_contacts",new String[]{"pid",
                "ptype","lastTime","entType"},
                "currentContactId = ?",new String[]{String.valueOf(MainApplication.contactId)},null,null,
                "count desc , lastTime desc ",String.valueOf(50));
        GroupContactDao groupContactDao = new GroupContactDao(context);
        CallsLogDao callsLogDao = new CallsLogDao(context);
        List<GrpContact> list = new ArrayList<>();
        List<Long> delgroupList = new ArrayList<>();//要删除组的id集合
        List<Long> delpersonList = new ArrayList<>(); //要删除个人的id集合
        // Stops after 10 resolved entries or at the end of the cursor. Rows whose target is gone
        // don't count toward the 10, so up to 50 rows may be scanned.
        while (cr.moveToNext() && list.size()<10 ){
            int ptype = cr.getInt(1);
            long pid = cr.getLong(0);
            long lastTime = cr.getLong(2);
            int entType = cr.getInt(3);
            // ptype 1 resolves to a personal contact. A missing one is queued for deletion and
            // skipped.
            if(ptype==1){
                PerContact perContact = callsLogDao.getPerContact(pid);
                if(perContact==null){
                    delpersonList.add(pid);
                    continue;
                }
                GrpContact contact = new GrpContact();
                contact.setName(perContact.getContact_name());
                contact.setPhone(perContact.getContact_phone());
                contact.setRawContactId(perContact.getRawContactId());
                // A personal contact is converted to the GrpContact form with sync_photo
                // Constants.typeSingle, photoFlag 0 and dept_id -3. Its _id is the personal
                // contact id.
                contact.setSync_photo(Constants.typeSingle);
                contact.setPhotoFlag(0);
                contact.set_id(perContact.getContact_id());
                contact.setDept_id(-3L);
                contact.setLastDialTime(lastTime);
                list.add(contact);
            }else{
                // Every ptype other than 1 is looked up as a group contact. Unresolved pids are
                // later deleted under ptype 2.
                GrpContact contact = groupContactDao.getFullContactById(pid);
                if(contact!=null){
                    contact.setLastDialTime(lastTime);
                    contact.setEntType(entType);
                    list.add(contact);
                }else{
                    delgroupList.add(pid);
                }
            }
        }
        if (cr != null)
            cr.close();

        // Stale rows are deleted only after the cursor has been closed.
        deleteFrequenters(1,delpersonList);
        deleteFrequenters(2,delgroupList);

        return list;
    }

    /**
     * A null or empty list issues no statement.
     */
    public void deleteFrequenters(int ptype,List<Long> pids){
        if(pids==null||pids.size()==0){
            return;
        }

        // List.toString gives text such as [4, 9], which is rewritten here into the SQL list (4,
        // 9).
        String sb = pids.toString().replace("[", "(").replace("]", ")");

        StringBuilder sql = new StringBuilder("delete from ");
        sql.append("frequenter_contacts").append(" where ")
                .append("ptype").append(" = ").append(ptype)
                .append(" and currentContactId = ").append(MainApplication.contactId)
                .append(" and ").append("pid").append(" in ").append(sb);
        database.execSQL(sql.toString());
    }

    /**
     * Raises count by 1 and sets lastTime to now for the matching row of the current contact. If
     * no such row exists, nothing changes.
     */
    public void incrementCount(long pid,int ptype){
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("frequenter_contacts")
                .append(" set ").append("count")
                .append(" = ").append("count").append(" +1 , ")
                .append("lastTime").append(" = ").append(System.currentTimeMillis())
                .append(" where ").append("pid").append(" = ").append(pid)
                .append(" and ").append("ptype").append(" = ").append(ptype)
                .append(" and currentContactId = ").append(MainApplication.contactId);

        database.execSQL(sql.toString());
    }

    /**
     * True when any row matches pid, ptype and the current contact.
     */
    public boolean exists(long pid,int ptype){
        boolean flag = false;
        Cursor cursor = database.query("frequenter_contacts",new String[]{"_id"},
                "pid = ? and ptype = ? and currentContactId = ?",
                new String[]{String.valueOf(pid),String.valueOf(ptype),String.valueOf(MainApplication.contactId)},null,null,null);
        if(cursor.getCount()>0){
            flag = true;
            cursor.close();
        }else{
            if(cursor!=null){
                cursor.close();
            }
        }
        return flag;
    }

}
