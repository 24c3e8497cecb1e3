package standin;

import com.alibaba.fastjson.JSON;
import com.melbevex.txl.protocol.message.contact.CommunicationInfoUpload;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in data of the enterprise servers, shared by every stand-in server: the enterprises of
 * standin/enterprise.json (stubs/server/data, on the test class path) with their accounts,
 * departments, contacts, photos and fixed groups, and the newest client; and what the app sends,
 * kept in memory only: SMS codes, changed passwords and photos, tokens, personal-contact backups,
 * call statistics, feedback, error reports and PC logins. Callers hold its lock while they use it.
 */
public class Enterprise {
    /** The newest client: versions as "major.minor.build". */
    public static class Client {
        public String version, mandatoryBelow, distributeTime, desc;
    }

    public static class Dept {
        public long deptId, parentId;
        public String name;
        public int sort;
    }

    /** A contact; one with a userId and a password is also an account that logs in. */
    public static class Contact {
        public long contactId, deptId, userId;
        public String name, mobile, position, email, shortNum, officePhone, photo, password;
        public int sort, viewLev = 1, openLev, status = 1;
        Ent ent;
        /** MD5 of the password, upper-case hex, as the app hashes it */
        String passwordMd5;
        byte[] photoBytes;
        /** data version of the contact's last change and of its photo's */
        long version, photoVersion;
    }

    public static class Group {
        public long groupId, managerId;
        public String name, createTime;
        public List<Integer> members = new ArrayList<>();
    }

    /** A folder of the cloud drive's shared files, with the password the app asks for, if any. */
    public static class Folder {
        public String name, password;
    }

    /** A place to sign in at, as the sign-in screen reads it (coordinates and range in metres). */
    public static class SignPlace {
        public String name, address, latitude, longitude, signRange;
    }

    public static class Notice {
        public String title, time, content;
    }

    public static class Ent {
        public long entId, version;
        public String entName, cloudPermissions;
        public List<Dept> departments = new ArrayList<>();
        public List<Contact> contacts = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        /** Cloud drive: the bytes all its files may hold, and the shared folders it starts with. */
        public long driveQuota;
        public List<Folder> sharedFolders = new ArrayList<>();
        /** Office web: where to sign in, "1" when a sign-in must be at one of them, the notices. */
        public List<SignPlace> signPlaces = new ArrayList<>();
        public String signAddrCheck;
        public List<Notice> notices = new ArrayList<>();
        /** the contacts' data version, raised by each change */
        long contactVersion;
    }

    /** A personal-contact backup, named by its time (yyyyMMddHHmmss). */
    static class Backup {
        String time;
        List<PersonalContactFull> contacts;
    }

    static class Code {
        String code;
        long sentAt;
    }

    /** How long an SMS code is valid, and how soon after one the next may be sent. */
    static final long CODE_VALID_MS = 5 * 60 * 1000, CODE_INTERVAL_MS = 60 * 1000;
    /** How long a PC login QR code is valid. */
    static final long QR_VALID_MS = 2 * 60 * 1000;
    /** How long an SSO token (600) is valid for the web servers. */
    static final long SSO_VALID_MS = 2 * 60 * 60 * 1000;

    public Client client;
    public String shareInfo, shareInfoMore;
    public List<Ent> enterprises = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Contact> ssoTokens = new HashMap<>();
    private final Map<String, Long> ssoIssued = new HashMap<>();
    private final Map<Integer, Contact> msgTokens = new HashMap<>();
    private final Map<Long, Contact> sessionTokens = new HashMap<>();
    private final Map<Contact, Map<String, Backup>> backups = new HashMap<>();
    private final Map<Contact, Long> personalVersions = new HashMap<>();
    private final Map<Contact, List<CommunicationInfoUpload>> callStatistics = new HashMap<>();
    private final Map<String, Long> pcCodes = new HashMap<>();
    private final Map<String, Contact> pcLogins = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> errorReports = new ArrayList<>();
    private byte[] updatePackage;

    /** Loads standin/enterprise.json and the photos it names from the class path. */
    public static Enterprise load() throws IOException {
        Enterprise data = JSON.parseObject(new String(resource("enterprise.json"), StandardCharsets.UTF_8),
                Enterprise.class);
        for (Ent ent : data.enterprises) {
            ent.contactVersion = ent.version;
            for (Contact c : ent.contacts) {
                c.ent = ent;
                c.version = c.photoVersion = ent.version;
                c.passwordMd5 = c.password == null ? null : md5(c.password);
                c.photoBytes = c.photo == null ? null : resource(c.photo);
            }
        }
        return data;
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = Enterprise.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) {
                throw new IOException("standin/" + name + " is not on the class path");
            }
            return in.readAllBytes();
        }
    }

    /** MD5 in upper-case hex, over each char's low byte as the app's OfficeTextUtil.md5Hex hashes. */
    static String md5(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether sent is the account's password in one of the forms the app sends it: as typed (the
     * login screen's 113), its MD5 (the quick login 102, from the saved password), or the MD5 of
     * that MD5 (the enterprise list 310 and the enterprise choice's 113).
     */
    static boolean passwordMatches(Contact account, String sent) {
        String md5 = account.passwordMd5;
        return md5 != null && sent != null
                && (md5.equals(sent) || md5.equals(md5(sent)) || md5(md5).equals(sent));
    }

    /** The accounts of this mobile number, one per enterprise. */
    List<Contact> accounts(String mobile) {
        List<Contact> found = new ArrayList<>();
        for (Ent ent : enterprises) {
            for (Contact c : ent.contacts) {
                if (c.passwordMd5 != null && c.mobile.equals(mobile)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    Contact account(String mobile, long entId) {
        for (Contact c : accounts(mobile)) {
            if (c.ent.entId == entId) {
                return c;
            }
        }
        return null;
    }

    Contact accountOfUser(long entId, long userId) {
        for (Ent ent : enterprises) {
            for (Contact c : ent.contacts) {
                if (ent.entId == entId && c.passwordMd5 != null && c.userId == userId) {
                    return c;
                }
            }
        }
        return null;
    }

    Ent ent(long entId) {
        for (Ent ent : enterprises) {
            if (ent.entId == entId) {
                return ent;
            }
        }
        return null;
    }

    /** The contact of that enterprise, or null. */
    Contact contact(long entId, long contactId) {
        Ent ent = ent(entId);
        return ent == null ? null : contact(ent, contactId);
    }

    static Contact contact(Ent ent, long contactId) {
        for (Contact c : ent.contacts) {
            if (c.contactId == contactId) {
                return c;
            }
        }
        return null;
    }

    /**
     * The registration page's new enterprise, with one department and the one account that
     * registered it; null when a field is blank.
     */
    synchronized Ent register(String entName, String name, String mobile, String password) {
        for (String field : new String[]{entName, name, mobile, password}) {
            if (field == null || field.isBlank()) {
                return null;
            }
        }
        Ent ent = new Ent();
        ent.entId = 1001 + enterprises.size();
        ent.entName = entName;
        ent.cloudPermissions = "";
        ent.version = ent.contactVersion = 1;
        Dept dept = new Dept();
        dept.deptId = ent.entId;
        dept.name = entName;
        ent.departments.add(dept);
        Contact c = new Contact();
        c.ent = ent;
        c.contactId = c.userId = ent.entId * 10;
        c.deptId = dept.deptId;
        c.name = name;
        c.mobile = mobile;
        c.passwordMd5 = md5(password);
        c.version = c.photoVersion = 1;
        ent.contacts.add(c);
        enterprises.add(ent);
        return ent;
    }

    /**
     * Sends a new SMS code to the mobile number (printed here, the machine has no SMS): 0, or 180
     * for a number without an account, 187 when the last code went out less than a minute ago.
     */
    int sendCode(String mobile) {
        if (accounts(mobile).isEmpty()) {
            return MainTcpServer.NO_PHONE;
        }
        Code last = codes.get(mobile);
        if (last != null && System.currentTimeMillis() - last.sentAt < CODE_INTERVAL_MS) {
            return MainTcpServer.CODE_TOO_SOON;
        }
        Code code = new Code();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.sentAt = System.currentTimeMillis();
        codes.put(mobile, code);
        System.out.println("stand-in SMS to " + mobile + ": code " + code.code);
        return 0;
    }

    /** The last SMS code sent to the mobile number, or null. */
    public synchronized String lastCode(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    /**
     * Checks an SMS code, sent as typed or as the MD5 of its lower case (the 310 enterprise list):
     * 0, or the given status once it is older than five minutes, 185 when it is not the last code.
     */
    int checkCode(String mobile, String sent, int expiredStatus) {
        Code code = codes.get(mobile);
        if (code == null || sent == null || !(code.code.equalsIgnoreCase(sent) || md5(code.code).equals(sent))) {
            return MainTcpServer.WRONG_CODE;
        }
        return System.currentTimeMillis() - code.sentAt > CODE_VALID_MS ? expiredStatus : 0;
    }

    void useCode(String mobile) {
        codes.remove(mobile);
    }

    long newSessionToken(Contact c) {
        long token = random.nextLong() & Long.MAX_VALUE;
        sessionTokens.put(token, c);
        return token;
    }

    int newMsgToken(Contact c) {
        int token = random.nextInt(Integer.MAX_VALUE);
        msgTokens.put(token, c);
        return token;
    }

    String newSsoToken(Contact c) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        ssoTokens.put(token, c);
        ssoIssued.put(token, System.currentTimeMillis());
        return token;
    }

    /**
     * The contact an SSO token (600) was issued to, or null when it was never issued or is more
     * than two hours old (stale): for the IM, file and web stand-ins.
     */
    public synchronized Contact contactOfSsoToken(String token) {
        Long issued = ssoIssued.get(token);
        return issued == null || System.currentTimeMillis() - issued > SSO_VALID_MS ? null : ssoTokens.get(token);
    }

    /** The contact a message-server token (111's msgToken) was issued to, or null. */
    public synchronized Contact contactOfMsgToken(int token) {
        return msgTokens.get(token);
    }

    /** Gives a contact a new position, as the enterprise's administrator does; its data version goes up as for a photo. */
    public synchronized void setPosition(long entId, long contactId, String position) {
        Contact c = contact(entId, contactId);
        c.position = position;
        c.version = ++c.ent.contactVersion;
    }

    /** Sets a contact's photo; its data version goes up so that incremental syncs carry it. */
    void setPhoto(Contact c, byte[] photo) {
        c.photoBytes = photo;
        c.version = c.photoVersion = ++c.ent.contactVersion;
    }

    /** Whether a copy of the contacts at version v must be replaced in full (never synced, or from other data). */
    static boolean contactsNeedFull(Ent ent, long v) {
        return v < ent.version || v > ent.contactVersion;
    }

    static boolean deptsNeedFull(Ent ent, long v) {
        return v != ent.version;
    }

    static int contactsChangedSince(Ent ent, long v) {
        int n = 0;
        for (Contact c : ent.contacts) {
            if (c.version > v) {
                n++;
            }
        }
        return n;
    }

    /** The department's path from the top of the tree, names joined by "/". */
    static String fullName(Ent ent, Dept dept) {
        for (Dept parent : ent.departments) {
            if (parent.deptId == dept.parentId && parent != dept) {
                return fullName(ent, parent) + "/" + dept.name;
            }
        }
        return dept.name;
    }

    /** People in the department and in the departments under it. */
    static int headcount(Ent ent, Dept dept) {
        int n = 0;
        for (Contact c : ent.contacts) {
            n += c.deptId == dept.deptId ? 1 : 0;
        }
        for (Dept child : ent.departments) {
            n += child.parentId == dept.deptId && child != dept ? headcount(ent, child) : 0;
        }
        return n;
    }

    /** Pinyin of a Chinese name without tones, in full ("zhangwei") or as initials ("zw"). */
    static String pinyin(String name, boolean initials) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder out = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception e) {
                // not a Chinese character: kept as it is
            }
            String syllable = readings == null || readings.length == 0 ? String.valueOf(ch) : readings[0];
            out.append(initials ? syllable.substring(0, 1) : syllable);
        }
        return out.toString().toLowerCase();
    }

    /** Letters as the digits of a phone keypad ("zw" gives "99"). */
    static String keypad(String letters) {
        StringBuilder out = new StringBuilder();
        for (char ch : letters.toCharArray()) {
            out.append(ch >= 'a' && ch <= 'z' ? "22233344455566677778889999".charAt(ch - 'a') : ch);
        }
        return out.toString();
    }

    /** A client version "1.2.3" packed as the app packs its own: major << 12 | minor << 8 | build. */
    static int packVersion(String version) {
        String[] parts = version.split("\\.");
        return (Integer.parseInt(parts[0]) << 12) + (Integer.parseInt(parts[1]) << 8) + Integer.parseInt(parts[2]);
    }

    /** For a client at this packed version: 0 when it is the newest, 3 when a newer one is out, 4 when it must update. */
    int updateStatus(short clientVersion) {
        int v = clientVersion & 0xFFFF;
        if (v < packVersion(client.mandatoryBelow)) {
            return MainTcpServer.MUST_UPDATE;
        }
        return v < packVersion(client.version) ? MainTcpServer.UPDATE : 0;
    }

    /** The newest client's package, as the update download serves it: a placeholder archive. */
    synchronized byte[] updatePackage() {
        if (updatePackage == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write((client.desc + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            updatePackage = bytes.toByteArray();
        }
        return updatePackage;
    }

    static String updatePackageName(Client client) {
        return "office-" + client.version + ".apk";
    }

    /** Keeps a backup of the contact's personal contacts; returns the new personal data version. */
    long backup(Contact c, List<PersonalContactFull> contacts) {
        Backup backup = new Backup();
        backup.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        backup.contacts = contacts == null ? new ArrayList<>() : contacts;
        backups.computeIfAbsent(c, k -> new LinkedHashMap<>()).put(backup.time, backup);
        long version = personalVersion(c) + 1;
        personalVersions.put(c, version);
        return version;
    }

    long personalVersion(Contact c) {
        return personalVersions.getOrDefault(c, 0L);
    }

    List<Backup> backups(Contact c) {
        return new ArrayList<>(backups.getOrDefault(c, new LinkedHashMap<>()).values());
    }

    Backup backup(Contact c, String time) {
        return backups.getOrDefault(c, new LinkedHashMap<>()).get(time);
    }

    void addCallStatistics(Contact c, List<CommunicationInfoUpload> items) {
        callStatistics.computeIfAbsent(c, k -> new ArrayList<>()).addAll(items);
    }

    /**
     * A new code for the PC login page's QR code, in the form the app's scanner takes for a login
     * code: "0_", a digit and "_" ("0_1_...").
     */
    synchronized String newPcCode() {
        String code = "0_1_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        pcCodes.put(code, System.currentTimeMillis());
        return code;
    }

    /** The contact who confirmed the PC code on the phone, or null. */
    synchronized Contact pcLogin(String code) {
        return pcLogins.get(code);
    }

    /** Confirms a PC login for the contact: 0, or 107 for a code never issued, 108 for an expired one. */
    int confirmPcLogin(String code, Contact c) {
        Long issued = pcCodes.get(code);
        if (issued == null) {
            return MainTcpServer.QR_INVALID;
        }
        if (System.currentTimeMillis() - issued > QR_VALID_MS) {
            return MainTcpServer.QR_EXPIRED;
        }
        pcCodes.remove(code);
        pcLogins.put(code, c);
        return 0;
    }
}
