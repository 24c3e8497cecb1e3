/*
 * Reads and edits contact groups through the Android contacts provider. Real groups come from the
 * Groups table, and membership is stored as group-membership rows in the Data table keyed by raw
 * contact id. getGroups lists the real groups with member counts, then puts pseudo groups with
 * negative ids in front: -1 for phone contacts, -2 for the SIM when one is ready, and -3 for
 * favorites. countMembers and changeContactGroup treat -1 specially. Nothing is cached between
 * calls, so every list reflects the provider at the moment of the call.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactGroups {

    private MainApplication app;
    private Context context;

    private final String[] dataColumns = new String[] {
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA15,
            ContactsContract.Data.SORT_KEY_PRIMARY };

    public ContactGroups(Context context) {
        this.context = context;
        // The application context is cast to MainApplication, so construction fails under any
        // other Application class.
        app = (MainApplication)context.getApplicationContext();
    }

    /**
     * Builds the list in a fixed order: -1, the optional -2, -3, then the real groups unchanged.
     * The SIM entry appears only when getSimState reports SIM_STATE_READY, so with no card or a
     * locked card the list starts -1, -3.
     */
    private List<Group> withSpecialGroups(List<Group> groups) {
        List<Group> items = new ArrayList<Group>();
        items.add(new Group(-1, "手机"));
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            items.add(new Group(-2, "SIM卡"));
        }
        items.add(new Group(-3, "收藏"));
        items.addAll(groups);
        return items;
    }

    /**
     * 判断联系人ID为cid的是否在群组ID为gid的组中
     */
    private boolean isMember(long cid, int gid) {
        // cid is matched against raw_contact_id, not contact_id, so callers must pass a raw
        // contact id. Only the existence of a row matters, so moveToFirst is the whole answer, and
        // a null cursor counts as not a member.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            new String[] { ContactsContract.Contacts.DISPLAY_NAME },
            "mimetype = 'vnd.android.cursor.item/group_membership' AND data1 =? AND raw_contact_id =?",
            new String[] { String.valueOf(gid), String.valueOf(cid) }, null);
        boolean rsl = false;
        if (cursor != null) {
            rsl = cursor.moveToFirst();
            cursor.close();
        }
        return rsl;
    }

    /**
     * Maps system group titles by substring. Titles containing Coworkers, Family or Friends become
     * Chinese display names, and titles containing Favorite or Frequent become null. Anything
     * else, including empty input, is returned as is. Example: "Favorites" yields null, and "My
     * Family" yields the family name.
     */
    private String localizeGroupName(String groupName) {
        String rsl = groupName;
        if (!OfficeTextUtil.isEmpty(groupName)) {
            if (groupName.contains("Favorite")) {
                rsl = null;
            } else if (groupName.contains("Coworkers")) {
                rsl = "同事";
            } else if (groupName.contains("Family")) {
                rsl = "家人";
            } else if (groupName.contains("Friends")) {
                rsl = "朋友";
            } else if (groupName.contains("Frequent")) {
                rsl = null;
            }
        }
        return rsl;
    }

    /**
     * 统计分组内的联系人个数
     */
    public int countMembers(int groupId) {
        int cnt = 0;
        Cursor cursor = null;
        // Group -1 counts distinct contacts that own at least one phone row whose account name is
        // not "SIM" (ignoring case). A contact with three numbers adds one, because counted.add
        // returns false on repeats, and rows with a null account name are counted.
        if (groupId == -1) {
            Set<Integer> counted = new HashSet<Integer>();
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_NAME },
                    null, null, "display_name COLLATE LOCALIZED ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String acc = cursor.getString(1);
                    if (!"SIM".equalsIgnoreCase(acc) && counted.add(cursor.getInt(0))) {
                        cnt++;
                    }
                }
            }
        } else {
            // Real groups count distinct contact ids among membership rows for groupId that have a
            // display name. A contact whose two raw contacts both belong to the group yields two
            // rows but adds only one to cnt.
            Set<Integer> contacts = new HashSet<Integer>();
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.CONTACT_ID },
                    "mimetype='vnd.android.cursor.item/group_membership' AND "
                            + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupId + " AND "
                            + ContactsContract.Data.DISPLAY_NAME + " is not null", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(0);
                    if (!contacts.contains(contactId)) {
                        cnt++;
                        contacts.add(contactId);
                    }
                }
            }
        }
        // A single close covers whichever branch ran, because both branches assign the same cursor
        // variable.
        if (cursor != null) {
            cursor.close();
        }
        return cnt;
    }

    /**
     * 根据组名取得组ID
     */
    public int getGroupIdByTitle(String groupName) {
        // Returns -1 when no group has exactly this title, which is also the id of the phone
        // pseudo group. With several matches, the first row the provider returns wins.
        int rsl = -1;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups._ID },
                ContactsContract.Groups.TITLE + "=?", new String[] { groupName }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                rsl = cursor.getInt(0);
            }
            cursor.close();
        }
        return rsl;
    }

    /**
     * 取得所有分组
     */
    public List<Group> getGroups() {
        // countMembers runs once per group, one extra query each, and only afterwards are ids of 0
        // or below dropped. Titles localized to null (favorites, frequent) stay in the list with a
        // null name.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
                null, null, null);
        Group item = null;
        List<Group> items = new ArrayList<Group>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new Group();
                item.setId(cursor.getInt(0));
                String groupName = localizeGroupName(cursor.getString(1));
                item.setName(groupName);
                item.setCount(countMembers(item.getId()));
                if (item.getId() > 0) {
                    items.add(item);
                }
            }
            cursor.close();
        }

        return withSpecialGroups(items);
    }

    public List<Group> getGroupsOfContact(long contactId) {
        List<Group> items = new ArrayList<Group>();
        List<Group> allGroups = getGroups();
        // Membership rows are matched by contact_id here, so every raw contact of the contact
        // contributes. Each row adds the matching Group from getGroups, so the result follows row
        // order, and a group shared by two raw contacts appears twice.
        Cursor c = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID }, "contact_id=? and mimetype=?",
                new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, null);
        if (c != null) {
            while (c.moveToNext()) {
                int groupId = c.getInt(0);
                for (Group item : allGroups) {
                    if (groupId == item.getId()) {
                        items.add(item);
                    }
                }
            }
            if (c != null) {
                c.close();
            }
            // Clearing the temporary list leaves the Group objects already added to items
            // untouched.
            allGroups.clear();
        }

        return items;
    }

    /**
     * 联系人移组
     */
    public void changeContactGroup(int oldGroupId, int newGroupId, long contactId) {
        // -1 is the phone pseudo group, which has no membership row to remove. Removal runs before
        // insertion so the contact ends up only in newGroupId; when both ids are equal, the row is
        // deleted and then re-added.
        if (oldGroupId != -1) {
            removeContactFromGroup(contactId, oldGroupId);
        }
        addContactToGroup(newGroupId, contactId);
    }

    /**
     * 联系人加入组
     */
    public void addContactToGroup(int groupId, long contactId) {
        // The isMember check stops a second membership row from being inserted for the same group.
        // contactId is stored as RAW_CONTACT_ID, matching the raw id that isMember queries.
        if (!isMember(contactId, groupId)) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
            values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * 联系人从组中移除
     */
    public void removeContactFromGroup(long contactId, int groupId) {
        // The sync-adapter query parameter marks the delete as coming from a sync adapter. The
        // selection matches the raw contact and the group row id column directly as numeric
        // literals.
        Builder builder = ContactsContract.Data.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
        Uri newUri = builder.build();
        context.getContentResolver().delete(
                newUri, "raw_contact_id=" + contactId + " AND "
                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " =" + groupId,
                null);
    }

    /**
     * 修改组名
     *
     * @return boolean 改名是否成功
     */
    public boolean renameGroup(int groupId, String groupName) {

        // Returns true when the provider reports at least one updated row; an unknown groupId
        // updates nothing and yields false.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);
        int rslCnt = context.getContentResolver().update(
                ContactsContract.Groups.CONTENT_URI, values,
                ContactsContract.Groups._ID + "=" + groupId, null);
        return rslCnt > 0;
    }

    /**
     * 新建组
     *
     * @return 新建组ID
     */
    public int createGroup(String groupName) {

        // The provider answers with the new row's URI, and parseId reads its last path segment.
        // The long id is narrowed to int to match the int group ids used throughout this class.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);

        android.net.Uri uri = context.getContentResolver().insert(
                ContactsContract.Groups.CONTENT_URI, values);
        int groupId = (int)ContentUris.parseId(uri);
        return groupId;
    }

    /**
     * 取得用户组
     */
    public List<Group> getUserGroups() {
        // Unlike getGroups, only the -1 phone pseudo group is added ahead of the real groups, and
        // no member counts are computed, which saves one query per group.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
                null, null, null);
        Group item = null;
        List<Group> items = new ArrayList<Group>();
        items.add(new Group(-1, "手机"));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new Group();
                item.setId(cursor.getInt(0));
                String groupName = localizeGroupName(cursor.getString(1));
                item.setName(groupName);
                if (item.getId() > 0)
                    items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * 取得定义分组人员
     */
    public List<PerContact> getContactsInGroup(int groupId) {
        // contacts holds the ids already emitted, so each contact appears once, built from its
        // first row in display-name order. Phone.DATA1 names the same generic data1 column that
        // holds the group row id in membership rows.
        List<PerContact> result = new ArrayList<PerContact>();
        Set<Integer> contacts = new HashSet<Integer>();
        StringBuffer selection = new StringBuffer();
        selection.append(ContactsContract.Data.MIMETYPE).append("='").append(GroupMembership.CONTENT_ITEM_TYPE).append("' AND ")
                .append(Phone.DATA1).append(" = ").append(groupId);

        Cursor localCursor = context.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            new String[] { Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_ID, Phone.SORT_KEY_PRIMARY },
            selection.toString(), null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        if (localCursor != null) {
            while (localCursor.moveToNext()) {
                PerContact similarResult = new PerContact();
                int contactId = localCursor.getInt(0);
                if (!contacts.contains(contactId)) {
                    contacts.add(contactId);
                    similarResult.setContact_id(contactId);
                    similarResult.setRawContactId(localCursor.getInt(1));
                    similarResult.setContact_name(localCursor.getString(2));
                    similarResult.setPhoto_contact_id(localCursor.getInt(3));
                    similarResult.setPinyin(localCursor.getString(4));
                    // Every entry built here gets ctype 1.
                    similarResult.setCtype(1);
                    // getPhoneNumbers issues one query per contact. The first number in provider
                    // order becomes the contact's main phone; contacts without numbers leave it
                    // unset.
                    similarResult.setPhones(getPhoneNumbers(contactId));
                    if (similarResult.getPhones().size() > 0) {
                        similarResult.setContact_phone(similarResult.getPhones().get(0));
                    }
                    result.add(similarResult);
                }
            }
            localCursor.close();
        }
        return result;
    }

    public List<String> getPhoneNumbers(int contactId) {
        // Returns every number of the contact in provider order, without deduplication or
        // normalization, and an empty list when there are none.
        List<String> numbers = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.Data.CONTACT_ID + " = " + contactId, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String number = c.getString(0);
                numbers.add(number);
            }
            c.close();
        }
        return numbers;
    }

    /**
     * 删除组
     *
     * @return boolean 删除操作是否成功
     */
    public boolean deleteGroup(int groupId) {

        // The group id is appended to the Groups URI and the sync-adapter flag is set, so the
        // provider removes the group row instead of only flagging it deleted. Returns true when at
        // least one row went away.
        Builder builder = ContentUris
                .withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId)
                .buildUpon();
        builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                "true");

        Uri uri = builder.build();
        int result = context.getContentResolver().delete(
                uri, null, null);
        return result > 0;
    }

    public void removeAllMembers(int groupId) {
        // Removes every membership row of the group in one delete. The group row itself stays, and
        // only deleteGroup removes it.
        context.getContentResolver().delete(
                ContactsContract.Data.CONTENT_URI,
                ContactsContract.Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND "
                        + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupId, null);
    }
}
