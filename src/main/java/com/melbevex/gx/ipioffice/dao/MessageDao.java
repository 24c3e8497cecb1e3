/*
 * Keeps a messaging client's chat data in a SQLCipher database: a conversation registry
 * (msg_chat), a recent-conversation list (Msg_RecentUser), one message table per conversation
 * named msg_chat_<id>, file-transfer rows (T_FileSendInfo), drafts and read-receipt records. Each
 * method that inserts a msg_chat row reads back max(_id) as the new conversation id and passes it
 * to createChatTable, and later message calls reach that table by the same id, which is also the
 * uid of the matching Msg_RecentUser row. Member lists are comma-joined prefixed ids: a "1_" entry
 * names a T_Department row that is expanded to the contacts of its leaf departments, and a "3_"
 * entry names a T_GroupContacts row; display names are built from those lookups. The shared tables
 * are filtered by the static MainApplication.contactId, while the msg_chat_<id> tables carry no
 * such column. Reading the recent list can also rewrite stored members and names through
 * mergeMembers.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.Md5Token;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.TempGroupInfoFull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class MessageDao {
    private Context context;
    private AddressBookDbHelper dbHelper;
    /**
     * One handle opened in the constructor and used by every method; none of the methods close it.
     */
    private SQLiteDatabase db;
    /**
     * Read only by getContactsByIds, which compares each contact's openLev with the application's
     * view level.
     */
    private MainApplication app;

    public MessageDao(Context context) {
        this.context = context;
        dbHelper = AddressBookDbHelper.getInstance(context);
        // The database is opened for writing here, so building a MessageDao touches the database
        // file before any query runs.
        db = dbHelper.getWritableDatabase("DB_PASSWORD");
        app = (MainApplication) context.getApplicationContext();
    }

    /**
     * 合并群 当群中人员有变更的时候 同时更新现有群列表 以及消息表 避免群信息重复
     *
     * @return 返回合并后的成员列表
     */
    private String mergeMembers(long currentContactId, String members, Recent recent) {
        // Holds the rewritten comma-joined member list; it stays empty on the path that returns
        // the input unchanged.
        StringBuffer memberIdBuf = new StringBuffer();
        boolean hasDept = false;
        //判断是否拥有部门
        String[] names = members.split(",");
        // Any single "1_" entry is enough to send the whole list through department expansion.
        for (String name : names) {
            if (name.startsWith("1_")) {
                hasDept = true;
                break;
            }
        }
        //如果群成员中有部门，重新展开成员
        if (hasDept) {
            // Example: members "1_5,3_9" for current contact 9 become dept 5's leaf-department
            // contacts plus "3_9", deduplicated and sorted by resolveRecipientIds.
            String[] ids = members.split(",");
            //再次查询具有拥有的人员及 补充子节点
            String[] id = resolveRecipientIds(ids, currentContactId);
            //拼接新的成员列表
            for (int i = 0; i < id.length; i++) {
                memberIdBuf.append(id[i]).append(",");
            }
            // resolveRecipientIds adds the current contact to any non-empty input, so this buffer
            // is non-empty whenever the department path runs.
            if (memberIdBuf.length() > 0) {
                //去除最后的逗号
                memberIdBuf.deleteCharAt(memberIdBuf.length() - 1);
                //根据成员ids 得到新的群名称
                String name = getGroupNames(id);
                //更新对应的群id的人员列表
                updateRecentMembersAndName(recent.getUid(), id, name);
                //更新对应会话的人员列表
                updateChatMembers(recent.getUid(), id, name);
                recent.setName(name);
            }
        } else {
            //不含部门节点时，确保成员中包含自己
            if (("," + members + ",").indexOf(",3_" + currentContactId + ",") != -1) {
                // Nothing is written to the database when the current contact is already a member.
                return members;
            }
            // The current contact is appended, the result goes through ListUtil.sortAndJoin and is
            // split again into the id array stored below.
            memberIdBuf.append(members).append(",").append("3_" + currentContactId);
            memberIdBuf = ListUtil.sortAndJoin(memberIdBuf.toString());
            String[] id = memberIdBuf.toString().split(",");
            //根据成员ids 得到新的群名称
            String name = getGroupNames(id);
            //更新对应群id的人员列表
            updateRecentMembersAndName(recent.getUid(), id, name);
            //更新对应会话的人员列表
            updateChatMembers(recent.getUid(), id, name);
            recent.setName(name);
        }
        // On both rewriting paths the caller gets the new list, which it stores on the Recent
        // object in place of the value read from the row.
        return memberIdBuf.toString();
    }

    /**
     * Turns numeric contact ids into the prefixed string form, e.g. [4, 7] gives "3_4,3_7"; a null
     * or empty list gives "".
     */
    private String toMemberString(List<Integer> members) {
        if (members == null || members.size() == 0)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {
            buf.append("3_" + String.valueOf(members.get(i))).append(",");
        }

        buf.deleteCharAt(buf.length() - 1);

        return buf.toString();
    }

    /**
     * Builds a bound-parameter list for SQL IN clauses, e.g. 3 gives "(?,?,?)". A count of 0 gives
     * "()", which SQLite accepts as an empty list that matches no row.
     */
    private String placeholders(int count) {
        StringBuilder buf = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("?");
        }
        return buf.append(")").toString();
    }

    /**
     * Inverse of split(","): ["3_1","3_2"] gives "3_1,3_2"; null or empty gives "".
     */
    private String joinMembers(String[] members) {
        if (members == null || members.length == 0)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < members.length; i++) {
            buf.append(members[i]).append(",");
        }

        buf.deleteCharAt(buf.length() - 1);

        return buf.toString();
    }

    /**
     * Stores one message in msg_chat_<tbId> and, when file is non-null, its T_FileSendInfo row,
     * both in one transaction. Returns the new message row id, or 0 when an SQLException is
     * caught, in which case both inserts are rolled back.
     */
    public int insertChatWithFile(int tbId, Chat chat, FileSendInfo file) {
        int cId = 0;
        try {
            db.beginTransaction();
            String tableName = "msg_chat_" + tbId;
            // Creating the table inside the transaction lets a first message for a new
            // conversation be stored without a prior call to createChatTable.
            if (!tableExists(tableName))//如果表不存在
            {
                createChatTable(tbId);
            }
            db.execSQL("insert into " + tableName + " (cid,name,seq,content,date,isCome,status,type,isRead,msgMode,msgId,readContactIDs,readTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                    chat.getCid(), chat.getName(), chat.getSeq(), chat.getContent(), chat.getDate(), chat.getIsCome(), chat.getStatus(), chat.getType(), chat.getIsRead(), chat.getMsgMode(), chat.getMsgId(), chat.getReadContactIDs(), chat.getReadTime()
            });

            // The new message id is read back as the table's largest _id; it becomes the file
            // row's chat_id, which getChatMessages joins on.
            Cursor c2 = db.rawQuery("select max(_id) as max_id from " + tableName, null);
            if (c2 != null) {
                c2.moveToFirst();
                cId = c2.getInt(0);

                c2.close();
            }
            if (file != null) {
                // The file row is tied to its message by chat_id (message row id) and msg_chat_id
                // (conversation id tbId), and scoped by MainApplication.contactId.
                db.execSQL("insert into T_FileSendInfo (senderId,recipientId,fileLength,fileName,position,sourceId,realFileName,optType,serverInfo,sendTime,uploadState,downState,chat_id,filePath,previewName,msg_chat_id,currentContactId,videoDuration) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                file.senderId, file.recipientId, file.fileLength, file.fileName, file.position, file.sourceId, file.realFileName, file.optType, file.serverInfo, file.sendTime, file.uploadState, file.downState, cId, file.filePath, file.previewName, tbId, MainApplication.contactId, file.videoDuration
                        });
                c2 = db.rawQuery("select max(_id) as max_id from T_FileSendInfo", null);
                if (c2 != null) {
                    c2.moveToFirst();
                    // The file's generated id is written back into the caller's FileSendInfo
                    // object.
                    file._id = c2.getInt(0);
                    c2.close();
                }

            }
            // Reached only when every statement succeeded; otherwise endTransaction in finally
            // rolls everything back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(MessageDao.class.getName(), "保存文件传输聊天记录出错:" + e.toString());
        } finally {
            db.endTransaction();
        }
        return cId;
    }

    /**
     * Returns the msg_chat _id for a conversation id and net-group flag under the current account,
     * or 0 when no row matches.
     */
    public int getChatId(String conversationId, int isNetGroup) {
        int id = 0;
        String sql = "select _id from msg_chat where conversationId = ?"
                + " and isNetGroup = " + isNetGroup + " and currentContactId = " + MainApplication.contactId;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(conversationId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Finds or creates the msg_chat row for a group conversation and returns its id. An existing
     * row only gets its date refreshed; a new row is inserted with type 0 and isNetGroup 1, gets
     * its message table and a cache directory.
     */
    public int saveGroupChat(String conversationId, String[] ids,
                             String date, String name) {
        int cId = 0;
        //查询群在本地消息表中是否存在
        Cursor c = db.rawQuery("select _id,name,members,isNetGroup from msg_chat where conversationId=? and currentContactId=?", new String[]{conversationId, String.valueOf(MainApplication.contactId)});
        //如果本地消息表中已存在此群的聊天信息
        if (c.getCount() > 0) {
            // If several rows match, only the first one's id is used.
            c.moveToFirst();
            //返回群的会话ID
            cId = c.getInt(0);
            db.execSQL("update msg_chat set date=? where _id=? and currentContactId=?"
                    , new Object[]{date, cId, MainApplication.contactId});
            c.close();
        }
        //如果此群系统并没有这个群的聊天记录
        else {
            if (c != null) {
                c.close();
            }
            //将群成员转化为字符串 以逗号隔开
            String members = joinMembers(ids);

            //插入到群记录表里面
            db.execSQL("insert into msg_chat(conversationId,name,members,type,date,isNetGroup,currentContactId) values(?,?,?,?,?,?,?)"
                    , new Object[]{conversationId, name, members, 0, date, 1, MainApplication.contactId});
            //获得此群的会话ID

            Cursor c2 = db.rawQuery("select max(_id) as max_id from msg_chat", null);
            if (c2 != null) {
                c2.moveToFirst();
                cId = c2.getInt(0);

                //创建群消息表
                createChatTable(cId);
                c2.close();
            }
            //并为这个群在本地建缓存
            FileCache.getInstance().createCacheDirs(context, conversationId);
        }
        return cId;
    }


    /**
     * Rebuilds the Msg_RecentUser row for recent.getUid() and returns recent with its unread count
     * set. The stored topTime and disturbing values are kept across the rebuild; the other columns
     * come from recent.
     */
    public Recent updateRecent(Recent recent, int isRead, boolean isTip) {
        // Falls back to the object's own count when no row exists yet; when a row exists the
        // stored value replaces it.
        int isRead2 = recent.getRead();
        Cursor cc = db.rawQuery("select read,topTime,disturbing from Msg_RecentUser where uid=" + recent.getUid() + " and currentContactId=" + MainApplication.contactId, null);
        String topTime = null;
        int disturbing = 0;
        if (cc != null && cc.getCount() > 0) {
            // If more than one row matches, the values of the last one are kept.
            while (cc.moveToNext()) {
                isRead2 = cc.getInt(0);
                topTime = cc.getString(1);
                disturbing = cc.getInt(2);
            }
        }
        if (cc != null) {
            cc.close();
        }
        // isCome 0 adds isRead to the unread count unless isTip, isCome 1 clears it to 0, and
        // isCome -1 stores the marker -1. Example: stored 3, isCome 0, isRead 1, isTip false gives
        // 4; stored -1 is first reset to 0, giving 1.
        if (recent.getIsCome() == 0) {
            if (isRead2 == -1) {
                isRead2 = 0;
            }
            if (!isTip) {
                isRead2 += isRead;
            }
        } else if (recent.getIsCome() == 1) {
            isRead2 = 0;
        } else if (recent.getIsCome() == -1) {
            isRead2 = -1;
        }

        // The row is deleted and inserted again instead of updated, so it gets a new _id;
        // getRecentList and the other list readers order rows by _id DESC.
        db.execSQL("delete from Msg_RecentUser where uid=? and currentContactId=?",
                new Object[]{recent.getUid(), MainApplication.contactId});
        db.execSQL("insert into Msg_RecentUser(uid,name,members,date,content," +
                        "type,read,nameType,topTime,disturbing,currentContactId) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{recent.getUid(), recent.getName(), recent.getMembers(),
                        recent.getDate(), recent.getContent(), recent.getType(), isRead2, recent.getNameType(),
                        topTime, disturbing, MainApplication.contactId});
        recent.setRead(isRead2);

        return recent;
    }

    /**
     * Loads one conversation by msg_chat _id for the current account, or returns null. An empty
     * members column gives null recipient ids instead of an array holding one empty string.
     */
    public TranObject getChatById(int id) {
        TranObject chat = null;
        Cursor c = db.rawQuery("select _id,conversationId," +
                "name,members,type,date,managerId," +
                "isNetGroup,nameType from msg_chat " +
                "where _id=" + id + " and currentContactId = " + MainApplication.contactId, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            chat = new TranObject();
            chat.setId(c.getInt(0));
            chat.setConversationId(c.getString(1));
            chat.setName(c.getString(2));
            if (OfficeTextUtil.isEmpty(c.getString(3))) {
                chat.setRecipientIds(null);
            } else {
                chat.setRecipientIds(c.getString(3).split(","));
            }
            chat.setType(c.getInt(4));
            chat.setManagerId(c.getInt(6));
            chat.setIsNetGroup(c.getInt(7));
            chat.setNameType(c.getInt(8));
        }
        c.close();
        return chat;
    }

    /**
     * Inserts a conversation with the object's own name and members, then stores the new id on the
     * same object and creates its message table.
     */
    public TranObject insertChat(TranObject chat) {
        String members = joinMembers(chat.getRecipientIds());
        Cursor c;
        db.execSQL("insert into msg_chat(conversationId,name,members,type,date,managerId,nameType,currentContactId)" +
                        " values(?,?,?,?,?,?,?,?)",
                new Object[]{chat.getConversationId(), chat.getName(), members,
                        chat.getType(), chat.getSendTime(), chat.getManagerId(), chat.getNameType(), MainApplication.contactId});

        // The id is read back as max(_id), so it depends on this insert being the latest row in
        // msg_chat.
        c = db.rawQuery("select max(_id) as max_id from msg_chat", null);
        if (c != null) {
            c.moveToFirst();
            int cId = c.getInt(0);
            chat.setId(cId);
            this.createChatTable(cId);
            c.close();
        }

        return chat;
    }

    /**
     * Returns null when no row matches. Unlike getChatById, the members column is split without an
     * emptiness check and isNetGroup and nameType are not loaded.
     */
    public TranObject getChatByConversation(String conversationId) {
        TranObject chat = null;
        Cursor c = db.rawQuery("select _id,name,members,type,date,managerId from msg_chat " +
                        "where conversationId=? and currentContactId=?",
                new String[]{conversationId, String.valueOf(MainApplication.contactId)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            chat = new TranObject();
            chat.setId(c.getInt(0));
            chat.setConversationId(conversationId);
            chat.setName(c.getString(1));
            chat.setRecipientIds(c.getString(2).split(","));
            chat.setType(c.getInt(3));
            chat.setManagerId(c.getInt(5));
        }
        c.close();
        return chat;
    }

    /**
     *获取群成员的名字按照名字拼音进行排序
     */
    public String getGroupContactNames(List<Integer> ids, boolean flag, long currentContactId) {
        // The ids are numeric and written straight into the SQL; if none remain, the clause
        // becomes "in ()" and the result is "".
        StringBuffer cIds = new StringBuffer("(");
        for (Integer id : ids) {
            if (flag) {
                if (currentContactId != id) {
                    cIds.append(id).append(",");
                }
            } else {
                cIds.append(id).append(",");
            }
        }
        if (cIds.length() > 1) {
            cIds.deleteCharAt(cIds.length() - 1);
        }
        String sql = "select distinct name,fullNamePy from T_GroupContacts where _id in " + cIds.append(")").toString() + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql
                , null);
        StringBuffer buf = new StringBuffer();
        List<GrpContact> list = new ArrayList<GrpContact>();
        while (c.moveToNext()) {
            GrpContact contact = new GrpContact();
            contact.setName(c.getString(0));
            contact.fullNamePy = c.getString(1);
            list.add(contact);
        }
        c.close();
        if (list.size() > 1) {
            final String[] names = new String[2];
            // The sort runs only when there are at least two rows; one row needs no ordering.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareContacts((GrpContact) o1, (GrpContact) o2);

                }

                // Orders two contacts by sorting their two pinyin strings with String's natural
                // order: if elem1's pinyin comes first the result is -1, else 1, and it never
                // returns 0. Example: "zhang" vs "li" sorts to ["li","zhang"], names[0] is not
                // "zhang", so 1 and li goes first.
                private int compareContacts(GrpContact elem1, GrpContact elem2) {
                    names[0] = elem1.fullNamePy;
                    names[1] = elem2.fullNamePy;
                    Arrays.sort(names);
                    // The comparison uses equalsIgnoreCase, while Arrays.sort above compares
                    // case-sensitively.
                    return names[0].equalsIgnoreCase(elem1.fullNamePy) ? -1 : 1;
                }
            });
        }
        for (int i = 0; i < list.size(); i++) {
            buf.append(list.get(i).getName()).append(",");
        }

        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }

    /**
     * Returns three comma lists joined by colons: names, upper-cased firstNamePy and upper-cased
     * fullNamePy, in cursor order without sorting. Example: rows (Wang, w, wang) and (Li, l, li)
     * give "Wang,Li:W,L:WANG,LI". No matching row gives "::".
     */
    public String getContactNameAndPinyin(String[] contacts) {
        List<String> args = new ArrayList<String>();
        for (String uid : contacts) {
            // Each entry must contain "_"; the prefix is dropped and the numeric part is used as
            // the T_GroupContacts _id.
            args.add(uid.split("_")[1]);
        }
        String sql = "select distinct name,firstNamePy,fullNamePy from T_GroupContacts where _id in " + placeholders(args.size()) + " and currentContactId = ?";
        // The account id is appended after the member ids so it binds to the final "?" after the
        // IN list.
        args.add(String.valueOf(MainApplication.contactId));
        Cursor c = db.rawQuery(sql
                , args.toArray(new String[args.size()]));
        StringBuffer buf = new StringBuffer();
        StringBuffer pyBuf = new StringBuffer();
        StringBuffer pyAllBuf = new StringBuffer();
        List<GrpContact> list = new ArrayList<GrpContact>();
        while (c.moveToNext()) {
            GrpContact contact = new GrpContact();
            contact.setName(c.getString(0));
            contact.firstNamePy = c.getString(1);
            contact.fullNamePy = c.getString(2);
            list.add(contact);
        }
        c.close();
        for (int i = 0; i < list.size(); i++) {
            buf.append(list.get(i).getName())
                    .append(",");
            // firstNamePy and fullNamePy are upper-cased without a null check, so both columns
            // must be non-null for every matched contact.
            pyBuf.append(list.get(i).firstNamePy.toUpperCase()).append(",");
            pyAllBuf.append(list.get(i).fullNamePy.toUpperCase()).append(",");
        }

        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        if (pyBuf.length() > 0) {
            pyBuf.deleteCharAt(pyBuf.length() - 1);
        }
        if (pyAllBuf.length() > 0) {
            pyAllBuf.deleteCharAt(pyAllBuf.length() - 1);
        }
        return buf.toString() + ":" + pyBuf.toString() + ":" + pyAllBuf.toString();
    }

    /**
     * Like getGroupContactNames but takes prefixed ids and binds them as parameters. With isGroup
     * true the current contact is left out; e.g. ["3_5","3_9"] with current contact 9 looks up
     * only 5.
     */
    public String getContactNames(String[] ids, boolean isGroup, long currentContactId) {
        List<String> args = new ArrayList<String>();
        for (String id : ids) {
            String uid = id.split("_")[1];
            if (isGroup) {
                // Long.parseLong needs the part after "_" to be numeric whenever isGroup is true.
                if (currentContactId != Long.parseLong(uid)) {
                    args.add(uid);
                }
            } else {
                args.add(uid);
            }
        }
        String sql = "select distinct name,fullNamePy from T_GroupContacts where _id in " + placeholders(args.size()) + " and currentContactId = ?";
        args.add(String.valueOf(MainApplication.contactId));
        Cursor c = db.rawQuery(sql
                , args.toArray(new String[args.size()]));
        StringBuffer buf = new StringBuffer();
        List<GrpContact> list = new ArrayList<GrpContact>();
        while (c.moveToNext()) {
            GrpContact contact = new GrpContact();
            contact.setName(c.getString(0));
            contact.fullNamePy = c.getString(1);

            list.add(contact);
        }
        c.close();
        if (list.size() > 1) {
            final String[] names = new String[2];
            // Same pinyin ordering as getGroupContactNames: -1 when elem1's pinyin is the smaller
            // of the pair, otherwise 1.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareContacts((GrpContact) o1, (GrpContact) o2);

                }

                private int compareContacts(GrpContact elem1, GrpContact elem2) {
                    names[0] = elem1.fullNamePy;
                    names[1] = elem2.fullNamePy;
                    Arrays.sort(names);
                    return names[0].equalsIgnoreCase(elem1.fullNamePy) ? -1
                            : 1;
                }
            });
        }
        for (int i = 0; i < list.size(); i++) {
            buf.append(list.get(i).getName()).append(",");
        }

        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }

    /**
     * 获取群信息
     */
    public List<TranObject> getAllChats() {
        List<TranObject> list = new ArrayList<TranObject>();
        Cursor c = db.rawQuery("select _id,conversationId," +
                "name,members,type,date,managerId," +
                "isNetGroup,nameType from msg_chat" +
                " where isNetGroup=0 and currentContactId = " + MainApplication.contactId, null);
        TranObject tran = null;
        while (c.moveToNext()) {
            tran = new TranObject();
            tran.setId(c.getInt(0));
            tran.setConversationId(c.getString(1));
            tran.setName(c.getString(2));
            if (OfficeTextUtil.isEmpty(c.getString(3))) {
                tran.setRecipientIds(null);
            } else {
                tran.setRecipientIds(c.getString(3).split(","));
            }
            tran.setType(c.getInt(4));
            tran.setManagerId(c.getInt(6));
            tran.setIsNetGroup(c.getInt(7));
            tran.setNameType(c.getInt(8));
            list.add(tran);
        }
        c.close();
        return list;
    }

    /**
     * Lists the current account's recent conversations, newest _id first. The parameter is only
     * handed to mergeMembers; the filter itself uses MainApplication.contactId.
     */
    public List<Recent> getRecentList(long currentContactId) {
        List<Recent> list = new ArrayList<Recent>();
        String sql = "select uid,name,members,date,content,type," +
                "read,nameType,topTime,disturbing from Msg_RecentUser " +
                "where currentContactId = " + MainApplication.contactId + " order by _id DESC";
        Cursor c = db.rawQuery(sql, null);
        Recent recent = null;
        while (c.moveToNext()) {
            recent = new Recent();
            recent.setUid(c.getInt(0));
            recent.setName(c.getString(1));
            recent.setDate(c.getString(3));
            recent.setContent(c.getString(4));

            recent.setType(c.getInt(5));
            recent.setRead(c.getInt(6));
            recent.setNameType(c.getInt(7));
            // A null or "0" topTime means not pinned and is normalized to "0"; any other value
            // pins the row and keeps the stored time.
            if (c.getString(8) != null && !"0".equals(c.getString(8))) {
                recent.setStick(true);
                recent.setTopTime(c.getString(8));
            } else {
                recent.setTopTime("0");
                recent.setStick(false);
            }
            // Only 0 and 1 set the flag; any other stored value leaves the Recent default
            // unchanged.
            if (c.getInt(9) == 0) {
                recent.setDisturbing(false);
            } else if (1 == c.getInt(9)) {
                recent.setDisturbing(true);
            }
            String members = c.getString(2);

            // Lists starting with "4_" and the uid -1 row are passed through as stored; the others
            // may be rewritten in the database and get a new name on recent.
            if (!TextUtils.isEmpty(members) && !members.startsWith("4_") && recent.getUid() != -1) {
                //如果群列表人员有更新就将群会话列表更新 并返回最新的会话列表给消息
                members = mergeMembers(currentContactId, c.getString(2), recent);
            }

            recent.setMembers(members);
            if (OfficeTextUtil.isNotBlank(members))
                recent.setIdList(ListUtil.parseLatestIds(members));
            list.add(recent);
        }
        c.close();
        return list;
    }

    /**
     * Walks each positive uid's message table and collects messages whose age exceeds one day,
     * mapping msgId to the parsed send time in milliseconds.
     */
    public Map<String, Long> getExpiredMsgIds(List<Integer> uidList, long timeMillis) {
        Map<String, Long> map = new HashMap<>();
        for (int i = 0; i < uidList.size(); i++) {
            // Zero and negative uids are skipped, so no table name with a sign or zero is built.
            if (uidList.get(i) > 0) {
                String tbName = "msg_chat_" + uidList.get(i);
                Cursor c = null;
                try {
                    // A missing table or any read error is swallowed for that uid alone, and the
                    // loop continues with the next one.
                    c = db.rawQuery("select msgId,date from " + tbName, null);
                    while (c.moveToNext()) {
                        String msgId = c.getString(0);
                        String msgtime = c.getString(1);
                        if (msgtime == null) {
                            msgtime = "";
                        }
                        long msgMills = 0;
                        // Dates of 12 characters are parsed as yyMMddHHmmss and 14 as
                        // yyyyMMddHHmmss. Any other length, or no date, leaves msgMills at 0, so
                        // such a message with a msgId always counts as older than a day.
                        if (msgtime.length() == 12) {
                            msgMills = OfficeTextUtil.parseDateToMillis(msgtime, "yyMMddHHmmss");
                        } else if (msgtime.length() == 14) {
                            msgMills = OfficeTextUtil.parseDateToMillis(msgtime, "yyyyMMddHHmmss");
                        }
                        // 24 * 3600 * 1000 is 86,400,000 ms, computed in int without overflow.
                        // Example: timeMillis minus a send time two days earlier is about
                        // 172,800,000, so the msgId is kept; a blank msgId is never kept.
                        if (OfficeTextUtil.isNotBlank(msgId) && (timeMillis - msgMills) > 24 * 3600 * 1000) {
                            map.put(msgId, msgMills);
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Overwrites the stored unread count for one recent row instead of adding to it as
     * updateRecent does.
     */
    public void setRead(int uid, int isRead) {
        db.execSQL("update Msg_RecentUser set read = ? where uid = ? and currentContactId = ?",
                new Object[]{isRead, uid, MainApplication.contactId});
    }

    public void setTopTime(int left_uid, String topTime) {
        db.execSQL("update Msg_RecentUser set topTime = ? where uid = ? and currentContactId =?",
                new Object[]{topTime, left_uid, MainApplication.contactId});
    }

    /**
     * nameType is always written; the name is only replaced when a non-empty one is passed.
     */
    public void updateChatName(int cId, String name, int nameType) {
        ContentValues cv = new ContentValues();
        cv.put("nameType", nameType);
        if (!TextUtils.isEmpty(name)) {
            cv.put("name", name);
        }
        db.update("msg_chat", cv, "_id=" + cId + " and currentContactId=" + MainApplication.contactId, null);
    }

    /**
     * Inserts a batch of messages into msg_chat_<tbId>, plus a file row for each message of type 7
     * or 10, in one transaction. A null or empty list does nothing, and any exception in the loop
     * rolls back the whole batch.
     */
    public void saveChatList(int tbId, List<Chat> chatList) {
        if (chatList != null && chatList.size() > 0) {
            db.beginTransaction();
            String tableName = "msg_chat_" + tbId;
            if (!tableExists(tableName))//如果表不存在
            {
                createChatTable(tbId);
            }
            String sql = "insert into " + tableName + " (cid,name,seq,content,date,isCome,status,type,isRead,msgMode,msgId,readContactIDs,readTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Both statements are compiled once and rebound for each message.
            SQLiteStatement chatStmt = db.compileStatement(sql);
            SQLiteStatement fileStmt = db.compileStatement("insert into T_FileSendInfo (senderId,recipientId,fileLength,fileName,position,sourceId,optType,serverInfo,sendTime,uploadState,downState,chat_id,filePath,previewName,msg_chat_id,currentContactId,videoDuration,realFileName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int chatId = 0;

            try {
                for (Chat chat : chatList) {
                    chatStmt.bindLong(1, chat.getCid());
                    chatStmt.bindString(2, chat.getName());
                    chatStmt.bindLong(3, chat.getSeq());
                    chatStmt.bindString(4, chat.getContent());
                    chatStmt.bindString(5, chat.getDate());
                    chatStmt.bindLong(6, chat.getIsCome());
                    chatStmt.bindLong(7, chat.getStatus());
                    chatStmt.bindLong(8, chat.getType());
                    chatStmt.bindLong(9, chat.getIsRead());
                    chatStmt.bindLong(10, chat.getMsgMode());
                    // bindString does not take null, so the optional text fields are replaced with
                    // "" before binding.
                    chatStmt.bindString(11, chat.getMsgId() == null ? "" : chat.getMsgId());
                    chatStmt.bindString(12, chat.getReadContactIDs() == null ? "" : chat.getReadContactIDs());
                    chatStmt.bindString(13, chat.getReadTime() == null ? "" : chat.getReadTime());
                    chatStmt.executeInsert();

                    // The conversation id is recorded on each Chat so later updates can find its
                    // table.
                    chat.setTbId(tbId);
                    // The id of the message just inserted is read back as max(_id) and used as the
                    // file row's chat_id.
                    Cursor c2 = db.rawQuery("select max(_id) as max_id from " + tableName, null);
                    if (c2 != null) {
                        c2.moveToFirst();
                        chatId = c2.getInt(0);
                        c2.close();
                    }
                    // Types 7 and 10 require chat.getFile() to be non-null; other types store no
                    // file row.
                    if (chat.getType() == 7 || chat.getType() == 10) {
                        FileSendInfo file = chat.getFile();
                        fileStmt.bindLong(1, file.senderId);
                        fileStmt.bindLong(2, file.recipientId);
                        fileStmt.bindLong(3, file.fileLength);
                        String f = file.fileName == null ? "" : file.fileName;
                        fileStmt.bindString(4, f);
                        fileStmt.bindLong(5, file.position);
                        fileStmt.bindLong(6, file.sourceId);
                        fileStmt.bindLong(7, file.optType);
                        fileStmt.bindString(8, file.serverInfo == null ? "" : file.serverInfo);
                        fileStmt.bindString(9, file.sendTime == null ? "" : file.sendTime);
                        fileStmt.bindLong(10, file.uploadState);
                        fileStmt.bindLong(11, file.downState);
                        fileStmt.bindLong(12, chatId);
                        f = file.filePath == null ? "" : file.filePath;
                        fileStmt.bindString(13, f);
                        f = file.previewName == null ? "" : file.previewName;
                        fileStmt.bindString(14, f);
                        fileStmt.bindLong(15, tbId);
                        fileStmt.bindLong(16, MainApplication.contactId);
                        fileStmt.bindLong(17, file.videoDuration);
                        fileStmt.bindString(18, file.realFileName == null ? "" : file.realFileName);
                        fileStmt.executeInsert();
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("DB_INFO", "messageDao.saveChatList出错:" + e.getMessage());
            } finally {
                // The statements are closed before endTransaction, whether or not the batch
                // succeeded.
                chatStmt.close();
                fileStmt.close();
                db.endTransaction();
            }
        }
    }

    /**
     * Always removes the recent-list row and the draft for this conversation id. With delChat true
     * it also drops msg_chat_<id>, its Msg_Tables entry, its file rows and the msg_chat row;
     * SQLite table names ignore case, so msg_tables is the same table as Msg_Tables.
     */
    public void deleteChat(int id, boolean delChat) {
        // No transaction is used and exceptions are swallowed, so a failure partway keeps the
        // deletes already done and skips the rest.
        try {
            String tableName = "msg_chat_" + id;

            db.execSQL("delete from Msg_RecentUser where uid=? and currentContactId=?",
                    new Object[]{id, MainApplication.contactId});

            if (delChat) {
                db.execSQL("drop table if exists " + tableName);
                db.execSQL("delete from msg_tables where tableName=? and currentContactId=?",
                        new Object[]{tableName, MainApplication.contactId});

                db.execSQL("delete from T_FileSendInfo where msg_chat_id=? and currentContactId=?",
                        new Object[]{id, MainApplication.contactId});

                db.execSQL("delete from msg_chat where _id=? and currentContactId=?",
                        new Object[]{id, MainApplication.contactId});
            }
            deleteDraft(id);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites the members column of one recent row from the given ids, e.g. ["3_1","3_2"] gives
     * "3_1,3_2".
     */
    public void updateRecentMembers(int id, String[] ids) {
        StringBuffer members = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            members.append(ids[i]).append(",");
        }

        if (members.length() > 1) {
            members.deleteCharAt(members.length() - 1);
        }
        ContentValues cv = new ContentValues();
        cv.put("members", members.toString());
        db.update("Msg_RecentUser", cv, "uid=" + id + " and currentContactId=" + MainApplication.contactId, null);
    }

    /**
     * Same joining as updateRecentMembers but applied to msg_chat by _id; the name is only
     * replaced when non-empty.
     */
    public void updateChatMembers(int cId, String[] ids, String name) {
        StringBuffer members = new StringBuffer();
        for (String id : ids) {
            members.append(id + ",");
        }

        if (members.length() > 1) {
            members.deleteCharAt(members.length() - 1);
        }
        ContentValues cv = new ContentValues();
        cv.put("members", members.toString());
        if (!TextUtils.isEmpty(name)) {
            cv.put("name", name);
        }
        db.update("msg_chat", cv, "_id=" + cId + " and currentContactId=" + MainApplication.contactId, null);
    }

    /**
     * Updates by msgId without checking the table first, so msg_chat_<tbId> must already exist.
     */
    public void updateReadInfo(Chat chat) {
        String tableName = "msg_chat_" + chat.getTbId();
        db.execSQL("update " + tableName + " set isRead = ?, readTime = ? where msgId = ?",
                new Object[]{
                        chat.getIsRead(), chat.getReadTime(), chat.getMsgId()
                });
    }

    /**
     * The table is created on demand; the update itself matches the message by its row id.
     */
    public void updateChatStatus(Chat chat) {
        String tableName = "msg_chat_" + chat.getTbId();
        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(chat.getTbId());
        }

        db.execSQL("update " + tableName + " set status = ? where _id = ?",
                new Object[]{
                        chat.getStatus(), chat.getId()
                });
    }

    /**
     * Creates a new conversation owned by selfUserId. Its name comes from getContactNames, and a
     * fresh token from Md5Token is used when conversationId is empty. The new id is set on tran
     * and the message table is created.
     */
    public void saveNewGroup(TranObject tran, long selfUserId, String conversationId, boolean isGroup) {

        String members = joinMembers(tran.getRecipientIds());
        String name;
        name = getContactNames(tran.getRecipientIds(), isGroup, selfUserId);
        if (OfficeTextUtil.isEmpty(conversationId)) {
            String token = Md5Token.generateToken();
            tran.setConversationId(token);
        } else {
            tran.setConversationId(conversationId);
        }

        tran.setName(name);
        tran.setManagerId(selfUserId);

        db.execSQL("insert into msg_chat(conversationId,name,members,type,date,managerId,nameType,currentContactId)" +
                        " values(?,?,?,?,?,?,?,?)",
                new Object[]{tran.getConversationId(), name, members,
                        tran.getType(), tran.getSendTime(), tran.getManagerId(), tran.getNameType(), MainApplication.contactId});

        Cursor c = db.rawQuery("select max(_id) as max_id from msg_chat", null);
        if (c != null) {
            c.moveToFirst();
            int cId = c.getInt(0);
            tran.setId(cId);
            this.createChatTable(cId);
        }
        c.close();
    }

    /**
     * Stores a read receipt keyed by msgId so getReadStatus can rebuild it and deleteReadStatus
     * can remove it.
     */
    public void insertReadStatus(MsgReadedReq req) {
        //msgId,conversationId,sendId,groupType
        db.execSQL("insert into T_MSGSTATUSREFER(msgId,conversationId,sendId,groupType,currentContactId) values(?,?,?,?,?)"
                , new Object[]{req.getMsgId(), req.getConversationId(), req.getSendId(), req.getGrouptype(), MainApplication.contactId});
    }

    /**
     * 保存或更新临时群信息
     */
    public void saveGroupInfo(TempGroupInfoFull groupInfo) {
        String name = null;
        int nameType = 0;
        if (OfficeTextUtil.isEmpty(groupInfo.getGroupName())) {
            // A group id containing "_" makes getGroupContactNames leave the current contact out
            // of the generated name.
            boolean isGroup = groupInfo.getGroupId().contains("_");
            name = getGroupContactNames(groupInfo.getMemberList(), isGroup, MainApplication.contactId);
            nameType = 1;
        } else {
            name = groupInfo.getGroupName();
            nameType = 2;
        }
        // The member list is replaced with the server's ids as "3_" entries, without departments
        // or the current contact added.
        String members = toMemberString(groupInfo.getMemberList());
        Cursor c = db.rawQuery("select _id from msg_chat where conversationId=? and currentContactId=?", new String[]{groupInfo.getGroupId(), String.valueOf(MainApplication.contactId)});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int id = c.getInt(0);
            c.close();
            db.execSQL("update msg_chat set name=?, members=?, managerId=?, nameType=? where conversationId=? and currentContactId=?",
                    new Object[]{name, members, groupInfo.getManagerId(), nameType, groupInfo.getGroupId(),MainApplication.contactId});

            // The recent-list row is only updated if it already exists; this method never adds
            // one.
            Cursor c2 = db.rawQuery("select _id from Msg_RecentUser where uid=" + id+" and currentContactId="+MainApplication.contactId, null);
            if (c2 != null && c2.getCount() > 0) {
                db.execSQL("update Msg_RecentUser set name=?, members=?, nameType=? where uid=? and currentContactId=?",
                        new Object[]{name, members, nameType, id,MainApplication.contactId});
            }
            c2.close();
            // An existing conversation whose message table is gone gets it back here.
            if (!tableExists("msg_chat_" + id)) {
                createChatTable(id);
            }
        } else {
            if (c != null) {
                c.close();
            }
            // New groups are stored with isNetGroup 0, type 0 and date "0".
            db.execSQL("insert into msg_chat(conversationId,name,members,managerId,isNetGroup,nameType,type,date,currentContactId)" +
                            " values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{groupInfo.getGroupId(), name, members, groupInfo.getManagerId(),
                            0, nameType, 0, "0",MainApplication.contactId});

            Cursor c2 = db.rawQuery("select max(_id) as max_id from msg_chat", null);
            if (c2 != null) {
                c2.moveToFirst();
                int cId = c2.getInt(0);
                this.createChatTable(cId);
                c2.close();
            }
        }
    }

    public void updateRecentName(String name, int uid, int nameType) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("nameType", nameType);
        db.update("Msg_RecentUser", cv, "uid=" + uid+" and currentContactId="+MainApplication.contactId, null);
    }

    /**
     * The table is created even when msgId is null, in which case no row is updated.
     */
    public void updateReadContacts(String msgId, int tbId, String readContactIds) {
        String tableName = "msg_chat_" + tbId;
        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(tbId);
        }
        if (msgId != null)
            db.execSQL("update " + tableName + " set readContactIDs=? where msgId=?",
                    new Object[]{readContactIds, msgId});
    }

    /**
     * Same as updateChatMembers but selects the msg_chat row by conversation id instead of _id.
     */
    public void updateChatMembersByConversation(String conversationId, String[] ids, String name) {
        StringBuffer members = new StringBuffer();
        for (String id : ids) {
            members.append(id + ",");
        }

        if (members.length() > 1) {
            members.deleteCharAt(members.length() - 1);
        }
        ContentValues cv = new ContentValues();
        cv.put("members", members.toString());
        if (!TextUtils.isEmpty(name)) {
            cv.put("name", name);
        }
        db.update("msg_chat", cv, "conversationId=? and currentContactId=?",
                new String[]{conversationId, String.valueOf(MainApplication.contactId)});
    }

    /**
     * Fills tran in place from the matching msg_chat row and returns true; with no match tran is
     * left untouched and false is returned.
     */
    public boolean loadChatByConversation(TranObject tran, String conversationId) {
        boolean hasChat = true;
        Cursor c = db.rawQuery("select _id,name,managerId,nameType from msg_chat " +
                        "where conversationId=? and currentContactId=?",
                new String[]{conversationId, String.valueOf(MainApplication.contactId)});
        if (c.getCount() > 0) {
            // With several matches, the values of the last row win.
            while (c.moveToNext()) {
                tran.setId(c.getInt(0));
                tran.setName(c.getString(1));
                tran.setManagerId(c.getInt(2));
                tran.setNameType(c.getInt(3));

            }
            tran.setConversationId(conversationId);
        } else {
            hasChat = false;
        }
        c.close();
        return hasChat;
    }

    /**
     * Expands a prefixed member list into sorted, deduplicated "3_" contact ids that always
     * include currentContactId. "1_" entries are replaced by the contacts of their leaf
     * departments; other prefixes are dropped. Null or empty input returns null.
     */
    public String[] resolveRecipientIds(String[] arrMembers, long currentContactId) {
        if (arrMembers == null || arrMembers.length == 0)
            return null;
        List<String> deptIds = new ArrayList<String>();

        Set<String> ids = new HashSet<String>();
        List<String> idList = new ArrayList<String>();

        for (int i = 0; i < arrMembers.length; i++) {
            if (arrMembers[i] != null) {
                String tmp = arrMembers[i];
                // Each non-null entry must contain "_", since the id part is taken before the
                // prefix is checked.
                String id = tmp.split("_")[1];
                if (tmp.startsWith("1_")) {
                    Set<String> tmpDeptIds = getLeafDepartmentIds(id);

                    deptIds.addAll(tmpDeptIds);
                }
                if (tmp.startsWith("3_")) {
                    ids.add(tmp);
                }
            }
        }

        // With no department entries the clause becomes "in ()" and the query returns no contact.
        String sql = "select distinct _id from T_GroupContacts where dept_id in " + placeholders(deptIds.size()) + " and currentContactId = ?";
        deptIds.add(String.valueOf(MainApplication.contactId));

        Cursor c = db.rawQuery(sql, deptIds.toArray(new String[deptIds.size()]));

        while (c.moveToNext()) {
            long sId = c.getLong(0);
            // The current contact is skipped here and added once below, so it appears exactly
            // once.
            if (sId != currentContactId) {
                ids.add("3_" + sId);
            }
        }

        //加入自己
        ids.add("3_" + currentContactId);

        idList.addAll(ids);
        // The sort is by String, so "3_10" comes before "3_9".
        Collections.sort(idList);

        if (c != null)
            c.close();

        return idList.toArray(new String[idList.size()]);
    }

    public int getTotalUnread() {
        int count = 0;
        // Only positive counts are summed, so rows holding the -1 marker from updateRecent do not
        // lower the total.
        Cursor c = db.rawQuery("SELECT sum(read) FROM Msg_RecentUser where read > 0 and currentContactId = " + MainApplication.contactId, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        if (c != null)
            c.close();
        return count;
    }

    /**
     * Returns the isRead value of the message with this msgId, or 0 when msgId is null or no row
     * matches; the table is created first if missing.
     */
    public int getMsgIsRead(String msgId, int cId) {
        int isRead = 0;
        String tableName = "msg_chat_" + cId;
        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(cId);
        }
        String sql = "select isRead from " + tableName + " where msgId=?";

        if (msgId != null) {
            Cursor c = db.rawQuery(sql, new String[]{msgId});
            if (c.getCount() > 0) {
                c.moveToFirst();
                isRead = c.getInt(0);
            }
            c.close();
        }
        return isRead;
    }

    /**
     * Finds or creates a conversation and returns its id. An existing row only gets its date
     * refreshed; a new row gets a name from the member contacts, type 0, a message table and a
     * cache directory.
     */
    public int saveConversation(String conversationId, String[] ids,
                                String date) {
        int cId = 0;
        Cursor c = db.rawQuery("select _id,name,members from msg_chat where conversationId=? and currentContactId=?",
                new String[]{conversationId, String.valueOf(MainApplication.contactId)});
        String name = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            cId = c.getInt(0);

            db.execSQL("update msg_chat set date=? where _id=? and currentContactId=?"
                    , new Object[]{date, cId, MainApplication.contactId});
            c.close();
        } else {
            if (c != null)
                c.close();

            //当会话id中包含“_”时 表示这是一个群(不主动建群的群 群会话ID系统自动给出)
            if (conversationId.contains("_")) {
                name = getContactNames(ids, true, MainApplication.contactId);
            } else {
                name = getContactNames(ids, false, MainApplication.contactId);
            }

            String members = joinMembers(ids);
            db.execSQL("insert into msg_chat(conversationId,name,members,type,date,currentContactId)" +
                            " values(?,?,?,?,?,?)",
                    new Object[]{conversationId, name, members, 0, date, MainApplication.contactId});
            Cursor c2 = db.rawQuery("select max(_id) as max_id from msg_chat", null);
            if (c2 != null) {
                c2.moveToFirst();
                cId = c2.getInt(0);
                this.createChatTable(cId);

                c2.close();
            }
            FileCache.getInstance().createCacheDirs(
                    context, conversationId);
        }
        return cId;
    }

    /**
     * Returns the distinct contact names for the prefixed ids in cursor order, without sorting;
     * two members with the same name give that name once.
     */
    public String getGroupNames(String[] contacts) {
        List<String> args = new ArrayList<String>();
        for (String uid : contacts) {
            uid = uid.split("_")[1];
            args.add(uid);
        }
        String sql = "select distinct name from T_GroupContacts where _id in " + placeholders(args.size()) + " and currentContactId = ?";
        args.add(String.valueOf(MainApplication.contactId));
        Cursor c = db.rawQuery(sql
                , args.toArray(new String[args.size()]));
        StringBuffer buf = new StringBuffer();
        while (c.moveToNext()) {
            buf.append(c.getString(0)).append(",");
        }
        c.close();
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }

    /**
     * Same as getRecentList but only rows with uid above 0.
     */
    public List<Recent> getRecentListWithUid(long currentContactId) {
        List<Recent> list = new ArrayList<Recent>();
        String sql = "select uid,name,members,date,content,type," +
                "read,nameType,topTime,disturbing from Msg_RecentUser " +
                "where currentContactId = " + MainApplication.contactId + " and uid > 0 order by _id DESC";
        Cursor c = db.rawQuery(sql, null);
        Recent recent = null;
        while (c.moveToNext()) {
            recent = new Recent();
            recent.setUid(c.getInt(0));
            recent.setName(c.getString(1));
            recent.setDate(c.getString(3));
            recent.setContent(c.getString(4));

            recent.setType(c.getInt(5));
            recent.setRead(c.getInt(6));
            recent.setNameType(c.getInt(7));
            if (c.getString(8) != null && !"0".equals(c.getString(8))) {
                recent.setStick(true);
                recent.setTopTime(c.getString(8));
            } else {
                recent.setTopTime("0");
                recent.setStick(false);
            }
            if (c.getInt(9) == 0) {
                recent.setDisturbing(false);
            } else if (1 == c.getInt(9)) {
                recent.setDisturbing(true);
            }
            String members = c.getString(2);

            if (!TextUtils.isEmpty(members) && !members.startsWith("4_") && recent.getUid() != -1) {
                //如果群列表人员有更新就将群会话列表更新 并返回最新的会话列表给消息
                members = mergeMembers(currentContactId, c.getString(2), recent);
            }

            recent.setMembers(members);
            if (OfficeTextUtil.isNotBlank(members))
                recent.setIdList(ListUtil.parseLatestIds(members));
            list.add(recent);
        }
        c.close();
        return list;
    }

    /**
     * Registers msg_chat_<cId> in Msg_Tables once per account and then creates the table only if
     * it is missing, so calling it again is harmless. The column list here is the schema every
     * message insert and query in this class relies on.
     */
    public void createChatTable(int cId) {
        String tableName = "msg_chat_" + cId;

        Cursor c = db.rawQuery("select * from Msg_Tables where tableName=? and currentContactId=?"
                , new String[]{tableName, String.valueOf(MainApplication.contactId)});
        if (c.getCount() == 0) {
            db.execSQL("insert into Msg_Tables(tableName,currentContactId) values(?,?)"
                    , new String[]{tableName, String.valueOf(MainApplication.contactId)});

        }
        c.close();

        db.execSQL("CREATE table IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid INTEGER,name TEXT,seq TEXT, " +
                "content TEXT,date TEXT,isCome INTEGER,status INTEGER, type INTEGER,isRead INTEGER,msgMode INTEGER,msgId TEXT,readContactIDs TEXT,readTime TEXT)");
    }

    public void setDisturbing(int uid, int disturbing) {
        db.execSQL("update Msg_RecentUser set disturbing = ? where uid = ? and currentContactId = ?",
                new Object[]{disturbing, uid, MainApplication.contactId});
    }

    public void setContent(int uid, String content) {
        db.execSQL("update Msg_RecentUser set content = ? where uid = ? and currentContactId = ?",
                new Object[]{content, uid, MainApplication.contactId});
    }

    /**
     * Like updateRecentMembers, but the name column is written too, even when name is null or
     * empty.
     */
    public void updateRecentMembersAndName(int id, String[] ids, String name) {
        StringBuffer members = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            members.append(ids[i]).append(",");
        }
        if (members.length() > 1) {
            members.deleteCharAt(members.length() - 1);
        }
        ContentValues cv = new ContentValues();
        cv.put("members", members.toString());
        cv.put("name", name);
        db.update("Msg_RecentUser", cv, "uid=" + id + " and currentContactId=" + MainApplication.contactId, null);
    }

    /**
     * Finds the conversation for tran's conversation id or creates it. Returns true only when a
     * new msg_chat row and message table were created; in both cases tran gets the stored id.
     */
    public boolean upsertChat(TranObject tran) {
        boolean isNew = false;
        String name = null;
        Cursor c = db.rawQuery("select _id,name,members,isNetGroup,managerId from msg_chat where conversationId=? and currentContactId=?",
                new String[]{tran.getConversationId(), String.valueOf(MainApplication.contactId)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            int cId = c.getInt(0);
            String tmpName = c.getString(1);
            int isNetGroup = c.getInt(3);
            tran.setId(cId);
            // For an existing row, the stored name and isNetGroup overwrite the values on tran.
            tran.setName(tmpName);
            tran.setIsNetGroup(isNetGroup);
            // managerId is only set when the stored one is 0 and tran brings a non-zero one;
            // otherwise just the date is refreshed.
            if (c.getInt(4) == 0 && tran.getManagerId() != 0)//将私人群转为管理群
            {
                db.execSQL("update msg_chat set date=?, managerId=? where _id=? and currentContactId=?"
                        , new Object[]{tran.getSendTime(), tran.getManagerId(), cId, MainApplication.contactId});
            } else {
                db.execSQL("update msg_chat set date=? where _id=? and currentContactId=?"
                        , new Object[]{tran.getSendTime(), cId, MainApplication.contactId});
            }
            c.close();
        } else {
            if (c != null)
                c.close();

            if (tran.getIsNetGroup() == 1)//网络群
            {
                name = tran.getName();
            } else {
                // Exactly two recipients count as a group for naming, so the current contact is
                // dropped. Example: ["3_5","3_9"] with current contact 9 is named after contact 5
                // alone.
                boolean isGroup = tran.getRecipientIds().length == 2 ? true : false;
                name = getContactNames(tran.getRecipientIds(), isGroup, MainApplication.contactId);
            }

            String members = joinMembers(tran.getRecipientIds());
            tran.setName(name);

            db.execSQL("insert into msg_chat(conversationId,name,members,type,date,managerId,isNetGroup,nameType,currentContactId)" +
                            " values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{tran.getConversationId(), name, members, tran.getType(), tran.getSendTime(), tran.getManagerId(), tran.getIsNetGroup(), tran.getNameType(), MainApplication.contactId});
            Cursor c2 = db.rawQuery("select max(_id) as max_id from msg_chat", null);
            if (c2 != null) {
                c2.moveToFirst();
                int cId = c2.getInt(0);
                tran.setId(cId);
                this.createChatTable(cId);
                c2.close();
            }

            isNew = true;
        }

        return isNew;
    }

    public boolean chatExists(String conversationId) {
        boolean exists = false;
        Cursor c = db.rawQuery(
                "select _id from msg_chat where conversationId=?  and currentContactId=?",
                new String[]{conversationId, String.valueOf(MainApplication.contactId)});
        if (c.getCount() > 0) {
            exists = true;
        }
        c.close();
        return exists;
    }

    /**
     * Like resolveRecipientIds but keeps "-1_" entries and neither drops nor adds the current
     * contact. Department contacts are added as "3_" ids; entries without "_" skip the department
     * lookup.
     */
    public String[] expandRecipientIds(String[] arrMembers, long currentContactId) {
        if (arrMembers == null || arrMembers.length == 0)
            return null;

        List<String> deptIds = new ArrayList<String>();

        Set<String> ids = new HashSet<String>();
        List<String> idList = new ArrayList<String>();


        for (int i = 0; i < arrMembers.length; i++) {
            String tmp = arrMembers[i];
            if (tmp.contains("_")) {
                String id = tmp.split("_")[1];

                if (tmp.startsWith("1_")) {
                    Set<String> tmpDeptIds = getLeafDepartmentIds(id);

                    deptIds.addAll(tmpDeptIds);
                }
            }

            if (tmp.startsWith("3_")) {
                ids.add(tmp);
            }
            if (tmp.startsWith("-1_")) {
                ids.add(tmp);
            }

        }

        String sql = "select distinct _id from T_GroupContacts where dept_id in " + placeholders(deptIds.size()) + " and currentContactId = ?";
        deptIds.add(String.valueOf(MainApplication.contactId));

        Cursor c = db.rawQuery(sql, deptIds.toArray(new String[deptIds.size()]));
        while (c.moveToNext()) {
            long sId = c.getLong(0);
            // Every contact of the leaf departments is added, the current contact included.
            ids.add("3_" + sId);
        }

        idList.addAll(ids);
        Collections.sort(idList);

        if (c != null)
            c.close();

        return idList.toArray(new String[idList.size()]);
    }

    public int getTotalUnreadExcludingSystem() {
        int count = 0;
        // Rows with uid -6 or lower are left out of the sum, along with counts that are not
        // positive.
        Cursor c = db.rawQuery("SELECT sum(read) FROM Msg_RecentUser where read > 0 and uid > -6 and currentContactId = "
                + MainApplication.contactId, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        if (c != null)
            c.close();
        return count;
    }

    /**
     * Returns the stored readTime for msgId, or null when msgId is null or no row matches.
     */
    public String getReadTime(String msgId, int cId) {
        String readTime = null;
        String tableName = "msg_chat_" + cId;
        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(cId);
        }
        String sql = "select readTime from " + tableName + " where msgId=?";

        if (msgId != null) {
            Cursor c = db.rawQuery(sql, new String[]{msgId});
            if (c.getCount() > 0) {
                c.moveToFirst();
                readTime = c.getString(0);
            }
            c.close();
        }
        return readTime;
    }

    /**
     * Loads one page of up to 20 messages from msg_chat_<left_uid>, offset by loadCount from the
     * newest. Example: loadCount 0 gives the 20 highest _id values, loadCount 20 the next 20.
     */
    public List<Chat> getChatMessages(int left_uid, int loadCount) {
        String tableName = "msg_chat_" + left_uid;
        List<Chat> list = new ArrayList<Chat>();

        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(left_uid);
        }

        // The left join keeps messages without a file row; their file columns come back as NULL.
        Cursor c = db.rawQuery(
                "SELECT m.cid,m._id,m.name,m.content,m.date,m.isCome," +
                        "m.status,m.type,m.isRead,m.msgMode,m.msgId,m.readContactIDs,m.readTime," +
                        " f._id,f.senderId,f.recipientId,f.fileLength," +
                        "f.fileName,f.filePath,f.position,f.sourceId," +
                        "f.optType,f.serverInfo,f.sendTime,f.uploadState," +
                        "f.downState," +
                        "f.chat_id," +
                        "f.msg_chat_id," +
                        "f.realFileName," +
                        "f.previewName," +
                        "f.cancelType," +
                        "f.videoDuration" +
                        " from " + tableName + " m" +
                        " left join T_FileSendInfo f" +
                        " on m._id = f.chat_id" +
                        " and " + left_uid + " = f.msg_chat_id" +
                        " and f.currentContactId = "
                        + MainApplication.contactId
                        + " ORDER BY " +
                        "m._id DESC limit(20) offset " + loadCount, null);

        Chat m = null;
        FileSendInfo f = null;
        while (c.moveToNext()) {
            m = new Chat();
            f = new FileSendInfo();
            m.setCid(c.getInt(0));
            m.setId(c.getInt(1));
            m.setName(c.getString(2));
            m.setContent(c.getString(3));
            m.setDate(c.getString(4));
            m.setIsCome(c.getInt(5));
            m.setStatus(c.getInt(6));
            m.setType(c.getInt(7));
            m.setIsRead(c.getInt(8));
            m.setMsgMode(c.getInt(9));
            m.setMsgId(c.getString(10));
            m.setReadContactIDs(c.getString(11));
            m.setReadTime(c.getString(12));
            m.setTbId(left_uid);

            // Only types -1, 10 and 7 get the joined file data attached; for the others the
            // FileSendInfo built above is not used.
            if (m.getType() == -1 || m.getType() == 10 || m.getType() == 7) {

                f._id = c.getInt(13);
                f.senderId = c.getLong(14);
                f.recipientId = c.getLong(15);
                f.fileLength = c.getInt(16);
                f.fileName = c.getString(17);
                f.filePath = c.getString(18);
                f.position = c.getInt(19);
                f.sourceId = c.getLong(20);
                f.optType = c.getShort(21);
                f.serverInfo = c.getString(22);
                f.sendTime = c.getString(23);
                f.uploadState = c.getShort(24);
                f.downState = c.getShort(25);
                f.chat_id = c.getInt(26);
                f.msg_chat_id = c.getInt(27);
                f.realFileName = c.getString(28);
                f.previewName = c.getString(29);
                f.cancelType = c.getInt(30);
                f.videoDuration = c.getShort(31);

                m.setFile(f);
            }

            // Rows arrive newest first and each is inserted at index 0, so the returned page runs
            // from oldest to newest.
            list.add(0, m);
        }
        c.close();

        return list;
    }

    /**
     * Lists only recent rows with a positive unread count, newest first, without topTime,
     * disturbing or the parsed id list; member lists may still be rewritten by mergeMembers.
     */
    public List<Recent> getReadRecentList(long currentContactId) {
        List<Recent> list = new ArrayList<Recent>();
        String sql = "select uid,name,members,date,content,type," +
                "read,nameType from Msg_RecentUser " +
                "where read > 0 and currentContactId = " + MainApplication.contactId + " order by _id DESC";
        Cursor c = db.rawQuery(sql, null);
        Recent recent = null;
        while (c.moveToNext()) {
            recent = new Recent();
            recent.setUid(c.getInt(0));
            recent.setName(c.getString(1));
            recent.setDate(c.getString(3));
            recent.setContent(c.getString(4));

            recent.setType(c.getInt(5));
            recent.setRead(c.getInt(6));
            recent.setNameType(c.getInt(7));

            String members = c.getString(2);

            if (!TextUtils.isEmpty(members) && !members.startsWith("4_") && recent.getUid() != -1) {
                //如果群列表人员有更新就将群会话列表更新 并返回最新的会话列表给消息
                members = mergeMembers(currentContactId, c.getString(2), recent);
            }

            recent.setMembers(members);
            list.add(recent);
        }
        c.close();
        return list;
    }

    /**
     * Builds contact objects for a prefixed id list. "1_" entries expand to all contacts of their
     * leaf departments, "3_" and "4_" are looked up by _id, and each "-1_" entry becomes a bare
     * contact with the id part as its phone. Null input returns an empty list.
     */
    public List<GrpContact> getContactsByIds(String[] ids) {
        List<GrpContact> list = new ArrayList<GrpContact>();
        if (ids != null) {
            List<String> deptIds = new ArrayList<String>();
            List<String> deptIds2 = new ArrayList<String>();

            for (int i = 0; i < ids.length; i++) {
                // Each entry must contain "_", since the id part is taken before the prefix is
                // checked.
                String id = ids[i].split("_")[1];
                if (ids[i].startsWith("1_")) {
                    Set<String> tmpDeptIds = getLeafDepartmentIds(id);
                    deptIds.addAll(tmpDeptIds);
                }
                if (ids[i].startsWith("3_")) {
                    deptIds2.add(id);
                }
                if (ids[i].startsWith("-1_")) {
                    GrpContact c = new GrpContact();
                    c.setPhone(id);
                    // These phone-only entries are added while the loop runs, so they come before
                    // every database contact in the result.
                    list.add(c);
                }
                if (ids[i].startsWith("4_"))
                    deptIds2.add(id);
            }
            String sql = "select DISTINCT _id,dept_id,name,phone,viewLev,openLev,openAccount from T_GroupContacts " +
                    "where (dept_id in " + placeholders(deptIds.size()) + " or _id in" + placeholders(deptIds2.size()) + ")" +
                    " and currentContactId = ?";
            // Argument order matches the SQL: department ids, then contact ids, then the account
            // id.
            List<String> args = new ArrayList<String>(deptIds);
            args.addAll(deptIds2);
            args.add(String.valueOf(MainApplication.contactId));
            Set<Integer> _ids = new HashSet<Integer>();
            Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
            while (c.moveToNext()) {
                int _id = c.getInt(0);
                // A contact reached both through its department and by direct id is built once.
                if (!_ids.contains(_id)) {

                    GrpContact contact = new GrpContact();
                    contact.set_id(_id);
                    contact.setDept_id(c.getInt(1));
                    contact.setName(c.getString(2));
                    contact.setPhone(c.getString(3));
                    contact.setViewLev(c.getInt(4));
                    contact.setOpenLev(c.getInt(5));
                    contact.setOpenAccount(c.getInt(6));
                    _ids.add(_id);
                    // 只保留当前用户查看级别可见的联系人
                    if (app.getViewLev() >= c.getInt(5)) {
                        list.add(contact);
                    }

                }
            }
            _ids.clear();
            c.close();
        }
        return list;

    }

    /**
     * Same deletions as deleteChat(id, true): recent row, message table, its Msg_Tables entry,
     * file rows, msg_chat row and draft, with errors swallowed.
     */
    public void deleteChatAndTable(int id) {
        try {
            String tableName = "msg_chat_" + id;

            db.execSQL("delete from Msg_RecentUser where uid=? and currentContactId=?",
                    new Object[]{id, MainApplication.contactId});

            db.execSQL("drop table if exists " + tableName);
            db.execSQL("delete from msg_tables where tableName=? and currentContactId=?",
                    new Object[]{tableName, MainApplication.contactId});

            db.execSQL("delete from T_FileSendInfo where msg_chat_id=? and currentContactId=?",
                    new Object[]{id, MainApplication.contactId});

            db.execSQL("delete from msg_chat where _id=? and currentContactId=?",
                    new Object[]{id, MainApplication.contactId});

            deleteDraft(id);
        } catch (Exception e) {
        }
    }

    /**
     * Adds a row on every call; deleteDraft removes all rows for the uid and getDraft reads the
     * first match.
     */
    public void insertDraft(int id, String content) {
        db.execSQL("insert into msg_draft(uid,content,currentContactId) values(?,?,?)",
                new Object[]{id, content, MainApplication.contactId});
    }

    public void deleteMessage(Chat c) {
        String tableName = "msg_chat_" + c.getTbId();
        if (tableExists(tableName))//如果表存在
        {
            // File rows are removed by sourceId for types 7, 10 and -1, which requires c.getFile()
            // to be non-null. Nothing is deleted if the table does not exist.
            if (c.getType() == 7 || c.getType() == 10 || c.getType() == -1) {
                db.execSQL("delete from T_FileSendInfo where sourceId=? and currentContactId=?",
                        new Object[]{c.getFile().sourceId, MainApplication.contactId});

            }
            // The message row is removed by its row id, after any file row it owns.
            db.execSQL("delete from " + tableName + " where _id=?",
                    new Object[]{c.getId()});
        }
    }

    /**
     * Checks sqlite_master for a table of this name; null input and query errors both give false.
     */
    public boolean tableExists(String tableName) {
        boolean exists = false;
        if (tableName == null)
            return exists;
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
        try {
            Cursor c = db.rawQuery(sql, new String[]{tableName});
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    exists = true;
                }

            }
            c.close();
        } catch (Exception e) {

        }

        return exists;
    }

    /**
     * Returns the contact's name for the current account, or null when no row matches.
     */
    public String getContactName(long contactId) {
        String name = null;
        String sql = "select name from T_GroupContacts where _id = " + contactId + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            name = c.getString(0);
        }

        c.close();
        return name;
    }

    /**
     * Returns the phone of contact id for the current account, or null when no row matches.
     */
    public String getContactPhone(String id) {
        String phone = null;
        Cursor c = db.rawQuery(
                "SELECT distinct phone from T_GroupContacts where _id = ? and currentContactId = ?",
                new String[]{id, String.valueOf(MainApplication.contactId)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            phone = c.getString(0);
        }
        c.close();
        return phone;
    }

    /**
     * Builds SelectedContact entries with department name and pinyin for the "3_" ids only. Each
     * entry must contain "_"; the result order follows a HashSet, so it is unspecified.
     */
    public ArrayList<SelectedContact> getSelectedContacts(String[] arrayMembers) {
        ArrayList<SelectedContact> contacts = new ArrayList<SelectedContact>();
        Set<SelectedContact> cSet = new HashSet<SelectedContact>();
        List<String> deptIds2 = new ArrayList<String>();
        for (int i = 0; i < arrayMembers.length; i++) {
            String id = arrayMembers[i].split("_")[1];
            if (arrayMembers[i].startsWith("3_")) {
                deptIds2.add(id);
            }
        }
        // The WHERE also tests t1.currentContactId, so a contact without a matching department row
        // for this account is not returned.
        String sql = "select distinct t._id,t.name,t.phone,t1.deptName,t.position,t.fullNamePy,t.openLev,t.openAccount from T_GroupContacts t " +
                "left join T_Department t1 " +
                "on t.dept_id = t1._id " +
                "where t._id in " + placeholders(deptIds2.size()) + " and t.currentContactId = ? and" +
                " t1.currentContactId = ?";
        // The account id is bound twice, once for each table in the WHERE clause.
        deptIds2.add(String.valueOf(MainApplication.contactId));
        deptIds2.add(String.valueOf(MainApplication.contactId));
        Cursor c = db.rawQuery(sql, deptIds2.toArray(new String[deptIds2.size()]));
        SelectedContact contact = null;
        while (c.moveToNext()) {
            contact = new SelectedContact();
            contact.selected_contact_id = c.getInt(0);
            contact.selected_contact_name = c.getString(1);
            contact.selected_phone = c.getString(2);
            contact.selected_dept_name = c.getString(3);
            contact.selected_position = c.getString(4);
            contact.pinyin = c.getString(5);
            contact.openLev = c.getInt(6);
            contact.openAccount = c.getInt(7);
            // The group letter is derived from the full pinyin via
            // OfficeTextUtil.initialLetterGroup.
            contact.name_pinyin_first = OfficeTextUtil.initialLetterGroup(contact.pinyin);
            cSet.add(contact);
        }

        c.close();

        contacts.addAll(cSet);
        return contacts;
    }

    public List<Integer> getRecentUids() {
        List<Integer> uids = new ArrayList<Integer>();
        String sql = "select uid from Msg_RecentUser where currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql
                , null);
        while (c.moveToNext()) {
            uids.add(c.getInt(0));
        }
        c.close();

        return uids;
    }

    /**
     * Empties a conversation's messages and file rows but keeps the table, its msg_chat row and
     * the recent entry; nothing happens if the table is missing.
     */
    public void clearChatMessages(int id) {
        String tableName = "msg_chat_" + id;
        if (tableExists(tableName))//如果表存在
        {
            db.execSQL("delete from T_FileSendInfo where msg_chat_id=? and currentContactId=?",
                    new Object[]{id, MainApplication.contactId});
            db.execSQL("delete from " + tableName);
        }
    }

    public void updateRecentContent(int uid, String content) {
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        db.update("Msg_RecentUser", cv, "uid=" + uid + " and currentContactId=" + MainApplication.contactId, null);
    }

    /**
     * Returns the contact's sync_photo value for the current account, or 0 when no row matches.
     */
    public int getSyncPhoto(String id) {
        int result = 0;
        Cursor c = db.rawQuery(
                "SELECT distinct sync_photo from T_GroupContacts where _id = ? and currentContactId = ?",
                new String[]{id, String.valueOf(MainApplication.contactId)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * Returns name, content, msgMode and type of the newest message, or null when the table is
     * missing or empty.
     */
    public Chat getLastMessage(int id) {
        Chat message = null;
        String tableName = "msg_chat_" + id;
        if (tableExists(tableName)) {
            Cursor c = db.rawQuery("select name,content,msgMode,type from " + tableName + " order by _id desc limit 1", null);
            if (c != null && c.getCount() > 0) {
                message = new Chat();
                while (c.moveToNext()) {
                    message.setName(c.getString(0));
                    message.setContent(c.getString(1));
                    message.setMsgMode(c.getInt(2));
                    message.setType(c.getInt(3));
                }
            }
            c.close();
        }
        return message;
    }

    /**
     * Same lookup and department filter as getSelectedContacts, without openLev and openAccount;
     * position is read from column 5.
     */
    public ArrayList<SelectedContact> getSelectedContactsWithPhoto(
            String[] arrayMembers) {
        ArrayList<SelectedContact> contacts = new ArrayList<SelectedContact>();
        Set<SelectedContact> cSet = new HashSet<SelectedContact>();
        List<String> deptIds2 = new ArrayList<String>();

        for (int i = 0; i < arrayMembers.length; i++) {
            String id = arrayMembers[i].split("_")[1];
            if (arrayMembers[i].startsWith("1_")) {
            }
            if (arrayMembers[i].startsWith("3_")) {
                deptIds2.add(id);
            }
        }

        String sql = "select distinct t._id,t.name,t.phone,t1.deptName,t.photo,t.position,t.fullNamePy from T_GroupContacts t " +
                "left join T_Department t1 " +
                "on t.dept_id = t1._id " +
                "where t._id in " + placeholders(deptIds2.size()) + " and t.currentContactId = ?"
                + " and" +
                " t1.currentContactId = ?";
        deptIds2.add(String.valueOf(MainApplication.contactId));
        deptIds2.add(String.valueOf(MainApplication.contactId));


        Cursor c = db.rawQuery(sql, deptIds2.toArray(new String[deptIds2.size()]));
        SelectedContact contact = null;
        while (c.moveToNext()) {
            contact = new SelectedContact();
            contact.selected_contact_id = c.getInt(0);
            contact.selected_contact_name = c.getString(1);
            contact.selected_phone = c.getString(2);
            contact.selected_dept_name = c.getString(3);
            contact.selected_position = c.getString(5);
            contact.setPinyin(c.getString(6));
            contact.name_pinyin_first = OfficeTextUtil.initialLetterGroup(contact.pinyin);
            cSet.add(contact);
        }

        c.close();

        contacts.addAll(cSet);
        return contacts;
    }

    public void updateGroupName(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);

        db.update("msg_chat", cv, " _id = ? and currentContactId = ?", new String[]{String.valueOf(id), String.valueOf(MainApplication.contactId)});
    }

    /**
     * Returns the leaf departments below id by recursing through parentId. Example: dept 1 with
     * children 2 and 3, where 3 has child 4, gives {2, 4}; a department without children gives
     * itself. The parentId links must form a tree, since each child is followed again.
     */
    public Set<String> getLeafDepartmentIds(String id) {
        Set<String> ids = new HashSet<String>();
        String sql = "select _id from T_Department where parentId = ? and currentContactId = ?";
        Cursor c = db.rawQuery(sql, new String[]{id, String.valueOf(MainApplication.contactId)});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                ids.addAll(getLeafDepartmentIds(c.getString(0)));
            }
        } else {
            ids.add(id);
        }

        c.close();

        return ids;
    }

    /**
     * Returns the first draft for the uid, or "" when there is none.
     */
    public String getDraft(int uid) {
        String draft = "";
        String sql = "select content from msg_draft where uid=" + uid + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            draft = c.getString(0);
        }
        c.close();
        return draft;
    }

    public void updateRecentNameByUid(int uid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);

        db.update("Msg_RecentUser", cv, " uid = ? and currentContactId = ?", new String[]{String.valueOf(uid), String.valueOf(MainApplication.contactId)});
    }

    /**
     * Rebuilds a stored read receipt, or returns null; with several rows for msgId the last one
     * wins.
     */
    public MsgReadedReq getReadStatus(String msgId) {
        MsgReadedReq req = null;
        Cursor c = db.rawQuery("select conversationId,sendId,groupType from T_MSGSTATUSREFER where msgId=? and currentContactId=?",
                new String[]{msgId, String.valueOf(MainApplication.contactId)});
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                req = new MsgReadedReq();
                req.setMsgId(msgId);
                req.setConversationId(c.getString(0));
                req.setSendId(c.getString(1));
                req.setGrouptype(c.getInt(2));
            }
        }
        c.close();
        return req;
    }

    /**
     * The table is created on demand; no matching message gives "" rather than null.
     */
    public String getReadContactIds(int tbId, String msgId) {
        String tableName = "msg_chat_" + tbId;
        if (!tableExists(tableName))//如果表不存在
        {
            createChatTable(tbId);
        }

        Cursor c = db.query(tableName, new String[]{"readContactIDs"}, " msgId = ? ", new String[]{msgId}, null, null, null);
        String readIds = c.moveToNext() ? c.getString(0) : "";
        if (c != null)
            c.close();

        return readIds;
    }

    public void deleteDraft(int uid) {
        db.execSQL("delete from msg_draft where uid=? and currentContactId=?",
                new Object[]{uid, MainApplication.contactId});
    }

    /**
     * 1.错误
     * 2.等待
     * 3.正确
     */
    public int getSendStatus(int id) {
        // A negative id returns 0 without touching the database.
        int status = 0;
        if (id >= 0) {
            if (!tableExists("msg_chat_" + id)) {
                createChatTable(id);
            }
            int fail = 0;
            int waiting = 0;
            Cursor c = db.rawQuery("SELECT uploadState,downState,optType,fileName from T_FileSendInfo where msg_chat_id = "
                    + id + " and currentContactId = " +
                    MainApplication.contactId, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // optType 0 checks uploadState and optType 1 checks downState; in either, 1
                    // marks failure and 0 or 2 marks waiting.
                    if (c.getShort(2) == 0) {
                        if (c.getShort(0) == 1) {
                            fail = 1;
                        } else if (c.getShort(0) == 0 || c.getShort(0) == 2) {
                            waiting = 1;
                        }
                    } else if (c.getShort(2) == 1) {
                        if (c.getShort(1) == 1) {
                            fail = 1;
                        } else if (c.getShort(1) == 0 || c.getShort(1) == 2) {
                            waiting = 1;
                        }
                    }
                }
            }
            c.close();

            // Failure outranks waiting: one failed row and one waiting row give 1. A conversation
            // without file rows, or with only other states, gives 3.
            if (fail != 0) {
                status = 1;
            } else if (waiting != 0) {
                status = 2;
            } else {
                status = 3;
            }
        }
        return status;
    }

    public void deleteReadStatus(String msgId) {
        db.execSQL("delete from T_MSGSTATUSREFER where msgId=? and currentContactId=?",
                new String[]{msgId, String.valueOf(MainApplication.contactId)});
    }

    /**
     * Runs the query without checking that the table exists; the answer is true when at least one
     * message row is present.
     */
    public boolean hasMessages(int tbId) {
        String tableName = "msg_chat_" + tbId;
        String sql = "select * from " + tableName;
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.getCount() > 0) {
            if (c != null)
                c.close();
            return true;
        } else {
            if (c != null)
                c.close();
            return false;
        }
    }

    public String getConversationId(int left_uid) {
        String conversationId = null;
        // Msg_Chat names the same table as msg_chat, since SQLite table names ignore case; null is
        // returned when no row matches.
        Cursor c = db.rawQuery("select conversationId from Msg_Chat where _id = " + left_uid + " and currentContactId = " + MainApplication.contactId, null);
        if (c.moveToFirst()) {
            conversationId = c.getString(0);
        }
        c.close();
        return conversationId;
    }

    /**
     * Returns the stored count, which can be the -1 marker; 0 when no row matches.
     */
    public int getUnreadCount(int uid) {
        int read = 0;
        String sql = "select read from Msg_RecentUser where uid = " + uid + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            read = c.getInt(0);
        }
        c.close();
        return read;
    }

    public int getDisturbing(int uid) {
        int disturbing = 0;
        String sql = "select disturbing from Msg_RecentUser where uid = " + uid + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            disturbing = c.getInt(0);

        }
        c.close();
        return disturbing;
    }

    /**
     * A missing row returns a fresh Recent with its own defaults; otherwise topTime and the pinned
     * and disturbing flags are set as in getRecentList.
     */
    public Recent getRecentStatus(int uid) {
        Recent r = new Recent();
        String sql = "select topTime,disturbing from Msg_RecentUser where uid = " + uid + " and currentContactId = " + MainApplication.contactId;
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                if (c.getString(0) != null && !"0".equals(c.getString(0))) {
                    r.setStick(true);
                    r.setTopTime(c.getString(0));
                } else {
                    r.setTopTime("0");
                    r.setStick(false);
                }
                if (c.getInt(1) == 0) {
                    r.setDisturbing(false);
                } else if (1 == c.getInt(1)) {
                    r.setDisturbing(true);
                }
            }
        }
        c.close();
        return r;
    }
}
