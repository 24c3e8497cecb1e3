package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the phone's own contacts, call-log and SMS providers, which Robolectric (the host)
 * does not have. It is registered, as the phone has them, for the authorities com.android.contacts
 * (contacts, raw contacts, data, groups, phone lookup), contacts (the old People API), call_log
 * (calls), sms and mms-sms (thread ids), by the start command and the tests (register()), not in
 * the app's manifest. It keeps what the app writes in a small SQLite database and answers the
 * URIs, columns, selections and sort orders the app uses: one contact a raw contact, its display
 * name from the name row (else its first number) and its sort key in pinyin, as the phone's
 * provider makes them in a Chinese locale. Batches run through ContentProvider.applyBatch.
 */
public class PhoneProvider extends ContentProvider {
    public static final String AUTHORITIES = "com.android.contacts;contacts;call_log;sms;mms-sms";
    private static final String NAME = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String PHOTO = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
    private static final String MEMBER = CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, RAW_CONTACTS = 4, RAW_CONTACT = 5,
            DATA = 6, DATUM = 7, PHONES = 8, GROUPS = 9, GROUP = 10, PHONE_LOOKUP = 11, PEOPLE = 12, PERSON = 13,
            CALLS = 14, CALL = 15, SMS = 16, SMS_ID = 17, SMS_BOX = 18, SMS_THREAD = 19, THREAD_ID = 20;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String c = "com.android.contacts";
        MATCHER.addURI(c, "contacts", CONTACTS);
        MATCHER.addURI(c, "contacts/#", CONTACT);
        MATCHER.addURI(c, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(c, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(c, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(c, "data", DATA);
        MATCHER.addURI(c, "data/#", DATUM);
        MATCHER.addURI(c, "data/phones", PHONES);
        MATCHER.addURI(c, "groups", GROUPS);
        MATCHER.addURI(c, "groups/#", GROUP);
        MATCHER.addURI(c, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("contacts", "people", PEOPLE);
        MATCHER.addURI("contacts", "people/#", PERSON);
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("call_log", "calls/#", CALL);
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "inbox", SMS_BOX);
        MATCHER.addURI("sms", "sent", SMS_BOX);
        MATCHER.addURI("sms", "draft", SMS_BOX);
        MATCHER.addURI("sms", "outbox", SMS_BOX);
        MATCHER.addURI("sms", "conversations/#", SMS_THREAD);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
    }

    private SQLiteOpenHelper helper;

    /** Registers a new, empty provider for its authorities, as the phone has it. */
    public static PhoneProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITIES;
        return Robolectric.buildContentProvider(PhoneProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // The helper is given no file name, so the database lives only in memory and everything
        // written is lost with the provider, unlike the phone's providers, which keep their data
        // on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    columns.append("data").append(i).append(" TEXT, ");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                        + " starred INTEGER NOT NULL DEFAULT 0, display_name TEXT, sort_key TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0, " + columns + "data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                        + " group_visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
                        + " numberlabel TEXT, is_read INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                        + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, body TEXT,"
                        + " seen INTEGER DEFAULT 0, service_center TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE)");
                String photoOf = "(SELECT MIN(p._id) FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id"
                        + " WHERE pr.contact_id = r.contact_id AND p.mimetype = '" + PHOTO + "')";
                // in_visible_group is fixed at 1 in these views whatever a group's group_visible
                // says, while the phone's provider works it out from which groups are visible.
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " d.mimetype AS mimetype, d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, "
                        + columns.toString().replace(" TEXT", "") + "d.data15 AS data15, r.contact_id AS contact_id,"
                        + " r.account_name AS account_name, r.account_type AS account_type, r.starred AS starred,"
                        + " r.display_name AS display_name, r.sort_key AS sort_key, 1 AS in_visible_group, "
                        + photoOf + " AS photo_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " WHERE r.deleted = 0");
                db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, r.display_name AS display_name,"
                        + " r.sort_key AS sort_key, MAX(r.starred) AS starred, " + photoOf + " AS photo_id,"
                        + " EXISTS (SELECT 1 FROM view_data v WHERE v.contact_id = r.contact_id AND v.mimetype = '"
                        + PHONE + "') AS has_phone_number, 1 AS in_visible_group FROM raw_contacts r"
                        + " WHERE r.deleted = 0 GROUP BY r.contact_id");
                db.execSQL("CREATE VIEW view_people AS SELECT r._id AS _id, r.display_name AS name, r.starred AS starred,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "'"
                        + " ORDER BY is_primary DESC, _id LIMIT 1) AS number FROM raw_contacts r WHERE r.deleted = 0");
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number,"
                        + " data2 AS type, data3 AS label, photo_id, starred, _id AS data_id FROM view_data"
                        + " WHERE mimetype = '" + PHONE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String id = uri.getLastPathSegment();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                builder.setTables("view_contacts");
                break;
            case CONTACT:
                builder.setTables("view_contacts");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case CONTACT_PHOTO:
                builder.setTables("view_data");
                builder.appendWhere("contact_id = " + Long.parseLong(uri.getPathSegments().get(1))
                        + " AND mimetype = '" + PHOTO + "'");
                break;
            case RAW_CONTACTS:
                builder.setTables("raw_contacts");
                break;
            case RAW_CONTACT:
                builder.setTables("raw_contacts");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case DATA:
                builder.setTables("view_data");
                break;
            case DATUM:
                builder.setTables("view_data");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case PHONES:
                builder.setTables("view_data");
                builder.appendWhere("mimetype = '" + PHONE + "'");
                break;
            case GROUPS:
                builder.setTables("groups");
                builder.appendWhere("deleted = 0");
                break;
            case GROUP:
                builder.setTables("groups");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case PHONE_LOOKUP:
                builder.setTables("view_phone_lookup");
                builder.appendWhere("data_id IN (" + matchingNumbers(db, id) + ")");
                break;
            case PEOPLE:
                builder.setTables("view_people");
                break;
            case PERSON:
                builder.setTables("view_people");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case CALLS:
                builder.setTables("calls");
                break;
            case CALL:
                builder.setTables("calls");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case SMS:
                builder.setTables("sms");
                break;
            case SMS_ID:
                builder.setTables("sms");
                builder.appendWhere("_id = " + Long.parseLong(id));
                break;
            case SMS_BOX:
                builder.setTables("sms");
                builder.appendWhere("type = " + boxType(id));
                break;
            case THREAD_ID:
                builder.setTables("threads");
                builder.appendWhere("_id = " + threadId(db, uri.getQueryParameters("recipient")));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = builder.query(db, projection, selection, args, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The ids of the phone rows whose number is the same as the one looked up, as the phone compares numbers. */
    private static String matchingNumbers(SQLiteDatabase db, String number) {
        StringBuilder ids = new StringBuilder("0");
        try (Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ?", new String[]{PHONE})) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(number, c.getString(1))) {
                    ids.append(',').append(c.getLong(0));
                }
            }
        }
        return ids.toString();
    }

    /** The SMS type of a box: 1 inbox, 2 sent, 3 draft, 4 outbox. */
    private static int boxType(String box) {
        return List.of("inbox", "sent", "draft", "outbox").indexOf(box) + 1;
    }

    /** The thread of the recipients, made when it is new (Telephony.Threads.getOrCreateThreadId). */
    private static long threadId(SQLiteDatabase db, List<String> recipients) {
        // Recipients share a thread here only when their strings match exactly, whereas the
        // phone's provider compares phone numbers loosely, so two spellings of one number can
        // share a thread there but get two threads here.
        String key = String.join(" ", new TreeSet<String>(recipients));
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipients = ?", new String[]{key})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipients", key);
        return db.insert("threads", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", "account_name", values);
                if (!values.containsKey("contact_id")) {
                    // Each raw contact becomes its own contact (contact_id set to its own _id)
                    // unless the caller gives one; the phone's provider instead joins raw contacts
                    // into one contact when their names and numbers match.
                    db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
                }
                break;
            case DATA:
                id = db.insertOrThrow("data", null, values);
                nameRawContacts(db, "_id = " + values.getAsLong("raw_contact_id"));
                break;
            case GROUPS:
                id = db.insertOrThrow("groups", null, values);
                break;
            case CALLS:
                id = db.insertOrThrow("calls", null, values);
                break;
            case SMS:
            case SMS_BOX:
                if (MATCHER.match(uri) == SMS_BOX) {
                    values.put("type", boxType(uri.getLastPathSegment()));
                }
                Long thread = values.getAsLong("thread_id");
                if ((thread == null || thread == 0) && values.getAsString("address") != null) {
                    values.put("thread_id", threadId(db, List.of(values.getAsString("address"))));
                }
                // A message inserted without a date keeps a null date here, while the phone's SMS
                // provider fills in the current time.
                id = db.insertOrThrow("sms", null, values);
                uri = Uri.parse("content://sms");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String id = uri.getLastPathSegment();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT:
                count = db.update("raw_contacts", values, "contact_id = " + Long.parseLong(id), null);
                break;
            case RAW_CONTACTS:
                count = db.update("raw_contacts", values, selection, args);
                break;
            case RAW_CONTACT:
            case PERSON:
                count = db.update("raw_contacts", values, where("_id = " + Long.parseLong(id), selection), args);
                break;
            case DATA:
                count = db.update("data", values, "_id IN (SELECT _id FROM view_data" + whereClause(selection) + ")", args);
                nameRawContacts(db, "1");
                break;
            case GROUPS:
                count = db.update("groups", values, selection, args);
                break;
            case GROUP:
                count = db.update("groups", values, where("_id = " + Long.parseLong(id), selection), args);
                break;
            case CALLS:
                count = db.update("calls", values, selection, args);
                break;
            case SMS:
                count = db.update("sms", values, selection, args);
                break;
            case SMS_ID:
                count = db.update("sms", values, where("_id = " + Long.parseLong(id), selection), args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String id = uri.getLastPathSegment();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT:
                count = deleteRawContacts(db, "contact_id = " + Long.parseLong(id), null);
                break;
            case RAW_CONTACTS:
                count = deleteRawContacts(db, selection, args);
                break;
            case RAW_CONTACT:
                count = deleteRawContacts(db, where("_id = " + Long.parseLong(id), selection), args);
                break;
            case DATA:
                count = db.delete("data", "_id IN (SELECT _id FROM view_data" + whereClause(selection) + ")", args);
                nameRawContacts(db, "1");
                break;
            case GROUPS:
            case GROUP:
                String groups = MATCHER.match(uri) == GROUP ? where("_id = " + Long.parseLong(id), selection) : selection;
                db.delete("data", "mimetype = '" + MEMBER + "' AND data1 IN (SELECT _id FROM groups"
                        + whereClause(groups) + ")", args);
                count = db.delete("groups", groups, args);
                break;
            case CALLS:
                count = db.delete("calls", selection, args);
                break;
            case CALL:
                count = db.delete("calls", where("_id = " + Long.parseLong(id), selection), args);
                break;
            case SMS:
                count = db.delete("sms", selection, args);
                break;
            case SMS_ID:
                count = db.delete("sms", where("_id = " + Long.parseLong(id), selection), args);
                break;
            case SMS_THREAD:
                count = db.delete("sms", where("thread_id = " + Long.parseLong(id), selection), args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed(uri);
        return count;
    }

    private static int deleteRawContacts(SQLiteDatabase db, String selection, String[] args) {
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + whereClause(selection) + ")", args);
        return db.delete("raw_contacts", selection, args);
    }

    private static String where(String own, String selection) {
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    private static String whereClause(String selection) {
        return selection == null || selection.isEmpty() ? "" : " WHERE " + selection;
    }

    /**
     * Names the raw contacts as the phone's provider does: the name row, else the first number,
     * with a sort key that spells each Chinese character in pinyin ("ZHANG 张 SAN 三").
     */
    private static void nameRawContacts(SQLiteDatabase db, String selection) {
        List<Object[]> names = new ArrayList<Object[]>();
        // The display name comes only from the name row's data1, else the first number; the
        // phone's provider also builds the name from its given and family parts when data1 is
        // missing and falls back to nickname, organization and email rows.
        try (Cursor c = db.rawQuery("SELECT _id, COALESCE((SELECT data1 FROM data WHERE raw_contact_id = r._id AND"
                + " mimetype = ? ORDER BY _id LIMIT 1), (SELECT data1 FROM data WHERE raw_contact_id = r._id AND"
                + " mimetype = ? ORDER BY _id LIMIT 1)) FROM raw_contacts r WHERE " + selection,
                new String[]{NAME, PHONE})) {
            while (c.moveToNext()) {
                names.add(new Object[]{c.getLong(0), c.getString(1)});
            }
        }
        for (Object[] name : names) {
            ContentValues values = new ContentValues();
            values.put("display_name", (String) name[1]);
            values.put("sort_key", name[1] == null ? null : sortKey((String) name[1]));
            db.update("raw_contacts", values, "_id = " + name[0], null);
        }
    }

    private static String sortKey(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder key = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not a Chinese character: it stands for itself
            }
            if (pinyin != null && pinyin.length > 0) {
                key.append(' ').append(pinyin[0]).append(' ').append(c).append(' ');
            } else {
                key.append(c);
            }
        }
        return key.toString().trim().replaceAll(" +", " ");
    }

    /** Tells the observers of the provider's authority, as the phone's providers do after a change. */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(new Uri.Builder().scheme("content")
                .authority(uri.getAuthority()).build(), null, false);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives a null type in this stub, unlike the phone's providers, which return the
        // MIME type of the rows each URI names.
        return null;
    }
}
