/*
 * Wraps the system SMS content provider behind a lazily created shared instance; every method
 * takes the Context whose ContentResolver it uses. Messages are addressed by thread id for paging,
 * counting and deleting a whole thread. Drafts are ordinary sms rows with type 3, which saveDraft
 * creates, getDraft reads and deleteDrafts removes.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melbevex.gx.ipioffice.model.SMS;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsStore {

    public static SmsStore instance;
    public static final Uri smsUri = Uri.parse("content://sms/");
    public static final Uri draftUri = Uri.parse("content://sms/draft");
    public final Uri conversationsUri = Uri
            .parse("content://mms-sms/conversations?simple=true");

    /**
     * The instance is created on the first call and reused after that. The class keeps no per-call
     * state, so sharing it only avoids repeated construction.
     */
    public static SmsStore getInstance() {
        if (instance == null) {
            instance = new SmsStore();
        }
        return instance;
    }

    /**
     * 取得一个会话之下的短信记录
     */
    public List<SMS> getMessages(Context context, long threadId, int offset) {
        List<SMS> resultList = new ArrayList<SMS>();
        ContentResolver contentResolver = context.getContentResolver();
        String WHERE = "thread_id = " + threadId;
        // Rows are sorted newest first and cut to a page of 50 starting at offset. The cursor is
        // then walked from the last row back to the first, so each page comes back oldest first.
        // Example: offset 0 returns the 50 newest messages in chronological order, and offset 50
        // returns the 50 before them.
        Cursor cursor = contentResolver.query(smsUri, new String[] { "_id",
                "address", "body", "date", "type" }, WHERE, null, "date desc limit(50) offset " + offset);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    String phone = cursor.getString(1);
                    if (!TextUtils.isEmpty(phone)) {
                        phone = OfficeTextUtil.stripChinaCodeAndSeparators(phone);
                        // After OfficeTextUtil's stripping, this pattern removes Han characters,
                        // Latin letters, hyphens and whitespace, leaving the address comparable as
                        // a plain number. Empty or null addresses are passed through untouched.
                        phone = phone.replaceAll("[[\u4e00-\u9fa5][A-Z][a-z]-\\s]", "");
                    }
                    SMS sms = new SMS(cursor.getInt(0), threadId, phone, null, cursor.getString(2), cursor.getLong(3), cursor.getInt(4));
                    resultList.add(sms);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * 删除一条短信
     */
    public void deleteMessage(Context context, int smsId) {
        context.getContentResolver().delete(smsUri, "_id = ?",
                new String[] { "" + smsId });
    }

    public void updateMessageBody(Context context, int messageId,
                                  String messageBody) {
        ContentValues values = new ContentValues();
        values.put("body", messageBody);
        context.getContentResolver().update(smsUri, values, "_id = ?",
                new String[] { "" + messageId });
    }

    /**
     * 删除一个会话之下的所有短信
     */
    public void deleteThread(Context context, long threadId) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(smsUri, "thread_id = ?", new String[] { "" + threadId });
        // Once the thread's sms rows are gone, the conversation is deleted through its own URI
        // using the same resolver.
        Uri deleteUri = Uri.parse("content://sms/conversations/" + threadId);
        resolver.delete(deleteUri, null, null);
    }

    /**
     * 存草稿箱
     */
    public void saveDraft(Context context, long threadId, String draftBody) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("body", draftBody);
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        // Type 3 is the value that getDraft and deleteDrafts filter on. read is 0 and date is the
        // current time, so the draft sorts like a fresh message.
        values.put("type", 3);
        context.getContentResolver().insert(draftUri, values);
    }

    /**
     * 草稿箱清空
     */
    public void deleteDrafts(Context context, long threadId) {
        ContentResolver contentResolver = context.getContentResolver();
        // Matching drafts are deleted one at a time by _id while the cursor stays open. Nothing is
        // deleted when the thread has no draft.
        Cursor cursor = contentResolver.query(smsUri, new String[] { "_id" }, "thread_id = ? and type = 3", new String[] { ""
                + threadId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contentResolver.delete(smsUri, "_id = ?", new String[] { ""
                                    + cursor.getInt(0) });
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * 统计一个会话之下的短信记录数
     */
    public int countMessages(Context context, long threadId) {
        int cnt = 0;
        Cursor cursor = context.getContentResolver().query(smsUri, new String[] { "_id" }, "thread_id = ?",
                new String[] { threadId + "" }, "date asc");
        if (cursor != null) {
            // Only the row count is used, so the date ordering has no effect on the result. 0 is
            // returned when the query yields no cursor.
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * 获取草稿箱中的草稿短信
     */
    public SMS getDraft(Context context, long threadId) {
        SMS sms = null;
        ContentResolver contentResolver = context.getContentResolver();
        // With dates ascending, the oldest draft of the thread is returned, or null when there is
        // none. Unlike getMessages, the address is returned without normalization.
        Cursor cursor = contentResolver.query(smsUri, new String[] { "_id", "address", "body", "date", "type" },
                "thread_id = ? and type = 3", new String[] { threadId + "" }, "date asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sms = new SMS(cursor.getInt(0), threadId, cursor.getString(1), null, cursor.getString(2), cursor.getLong(3), cursor.getInt(4));
            }
            cursor.close();
        }
        return sms;
    }
}
