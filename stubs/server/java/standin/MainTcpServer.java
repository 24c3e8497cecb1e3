/*
 * Each accepted socket runs a read-answer loop that only ends when the codec or the stream throws,
 * keeping one Session per connection. For each frame, the header is decoded first to get the
 * command, and the key is chosen from it: the fixed factor for 303, 304, 305, 310, 102 and 113,
 * otherwise the session's factor. While that factor is still 0, the body is not decoded and the
 * answer is FAILED. Otherwise, handle runs under a lock on the shared Enterprise: the commands
 * that need no login are served first, and every other command gives FAILED until a successful 102
 * or 113 has set Session.user. The reply echoes the request's sequence id under the command with
 * bit 0x8000 set, and is encrypted with the fixed factor only for the four FIXED_KEY commands. The
 * two login replies therefore go out under the factor that the login body has just stored, even
 * when the login fails.
 */
package standin;

import com.melbevex.gx.ipioffice.net.TxlMessageCodec;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.message.MessageMapping;
import com.melbevex.txl.protocol.message.contact.CommunicationInfoUploadReq;
import com.melbevex.txl.protocol.message.contact.Dept205;
import com.melbevex.txl.protocol.message.contact.DeptFullRsp205;
import com.melbevex.txl.protocol.message.contact.DeptInc205;
import com.melbevex.txl.protocol.message.contact.DeptIncReq;
import com.melbevex.txl.protocol.message.contact.DeptIncRsp205;
import com.melbevex.txl.protocol.message.contact.DownContactPhotoRsp;
import com.melbevex.txl.protocol.message.contact.DownPhotoReq;
import com.melbevex.txl.protocol.message.contact.EntContactBase332;
import com.melbevex.txl.protocol.message.contact.EntContactBaseInc332;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp332;
import com.melbevex.txl.protocol.message.contact.EntContactIncReq;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp332;
import com.melbevex.txl.protocol.message.contact.NewEntContactExt;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtReq;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtRsp;
import com.melbevex.txl.protocol.message.contact.NotifyPCQRCodeLoginReq;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvReq;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvRsp;
import com.melbevex.txl.protocol.message.contact.PerQueryContactBackup;
import com.melbevex.txl.protocol.message.contact.PerQueryContactBackupRsp;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactReq;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactRsp;
import com.melbevex.txl.protocol.message.contact.SuggestionFeedbackReq;
import com.melbevex.txl.protocol.message.contact.UploadPhotoReq;
import com.melbevex.txl.protocol.message.group.GroupInfoFull;
import com.melbevex.txl.protocol.message.group.GroupInfoFullReq;
import com.melbevex.txl.protocol.message.group.GroupInfoFullRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetEntListReq;
import com.melbevex.txl.protocol.message.login.GetEntListRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewRsp;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;
import com.melbevex.txl.protocol.message.login.LoginReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.message.login.QuickLoginReq;
import com.melbevex.txl.protocol.message.login.QuickLoginRsp;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateReq;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateRsp;
import com.melbevex.txl.protocol.message.tool.EntInfo;
import com.melbevex.txl.protocol.message.tool.PasswordModifyReq;
import com.melbevex.txl.protocol.message.tool.Url;
import com.melbevex.txl.protocol.message.tool.VcodeGetReq;
import com.melbevex.txl.protocol.util.LogAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import standin.Enterprise.Contact;
import standin.Enterprise.Ent;

/**
 * Stand-in for the enterprise's main TCP server. The app dials server.example:505 (TcpConnection),
 * which stubs/hosts maps to this machine. Frames are read and written with the project's own
 * protocol classes, and each command does its work on the shared {@link Enterprise}.
 * A connection's encryption factor is learned only where the app announces it, in the
 * encryptFactor of its 102 quick login or 113 login (both under the fixed key); a request under the
 * session key that comes before that is answered with a failure and left unread.
 */
public class MainTcpServer extends TcpStandIn {
    /** The port the app dials (TcpConnection.getInstance). */
    public static final int PORT = 505;

    /** Statuses the app reads (LoginActivity, ModifyPasswordActivity, QRCodeLoginActivity, the sync callbacks). */
    static final short OK = 0, UPDATE = 3, MUST_UPDATE = 4, FAILED = 55, NO_USER = 101, WRONG_PASSWORD = 102,
            CODE_EXPIRED_AT_LOGIN = 104, QR_INVALID = 107, QR_EXPIRED = 108, NO_PHONE = 180, WRONG_CODE = 185,
            CODE_EXPIRED = 186, CODE_TOO_SOON = 187, WITH_DATA = 1;

    /** Requests sent, and answered, under the fixed key (ServerSession.sendMessage, TcpConnection). */
    private static final Set<Integer> FIXED_KEY = Set.of(303, 304, 305, 310);

    private final Enterprise data;
    private final MessageMapping mapping = MessageMapping.getInstance(new LogAdapter());

    /** What a connection has learned: the factor it announced and the account logged in on it. */
    private static final class Session {
        long factor;
        Contact user;
    }

    private static final class Answer {
        final int status;
        final MessageBody body;

        Answer(int status, MessageBody body) {
            this.status = status;
            this.body = body;
        }
    }

    public MainTcpServer(StandIns standIns) throws IOException {
        super("main TCP stand-in", PORT);
        this.data = standIns.enterprise;
        listen();
    }

    @Override
    void serve(Socket socket) throws IOException {
        Session session = new Session();
        TxlMessageCodec codec = new TxlMessageCodec();
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (true) {
            Message request = mapping.decodeHeader((byte[]) codec.decode(in));
            int cmd = request.getCommand_Id();
            boolean fixed = FIXED_KEY.contains(cmd);
            long key = fixed || cmd == 102 || cmd == 113 ? MessageConstant.FIXED_ENCRYPT_FACTOR : session.factor;
            Answer answer = new Answer(FAILED, null);
            if (key != 0) {
                request.setEncryptFactor(key);
                request.setBodys(request.decodeBody());
                MessageBody body = mapping.decodeBody(request).getMbody();
                if (body != null) {
                    synchronized (data) {
                        answer = handle(session, cmd, body);
                    }
                }
            }
            MessageHeaderRsp header = new MessageHeaderRsp((short) (cmd | 0x8000));
            header.setSequence_Id(request.getHeader().getSequence_Id());
            header.setStatus((short) answer.status);
            out.write(new Message(header, answer.body, fixed ? MessageConstant.FIXED_ENCRYPT_FACTOR : session.factor)
                    .writeObject(0));
        }
    }

    private Answer handle(Session s, int cmd, MessageBody body) {
        switch (cmd) {
            case 102:
                return quickLogin(s, (QuickLoginReq) body);
            case 113:
                return login(s, (LoginReq) body);
            case 303:
                return new Answer(data.sendCode(((VcodeGetReq) body).getMobile()), null);
            case 304:
                return changePassword((PasswordModifyReq) body);
            case 305:
                return clientUpdate((ClientAutoUpdateReq) body);
            case 310:
                return enterprises((GetEntListReq) body);
            default:
        }
        if (s.user == null) {
            return new Answer(FAILED, null);
        }
        Ent ent = s.user.ent;
        switch (cmd) {
            case 111:
                return serverUrls(s.user);
            case 600:
                GetTokenRsp token = new GetTokenRsp();
                token.setToken(data.newSsoToken(s.user));
                return new Answer(OK, token);
            case 211:
                return departments(ent);
            case 212:
                return departmentChanges(ent, ((DeptIncReq) body).getDataVersion());
            case 218:
                return contacts(ent);
            case 219:
                return contactChanges(ent, ((EntContactIncReq) body).getDataVersion());
            case 215:
                return groups(s.user, ((GroupInfoFullReq) body).getGroupId());
            case 208:
                return contactExtensions(ent, (NewEntContactExtReq) body);
            case 257:
                return photo(ent, ((DownPhotoReq) body).getContactId());
            case 249:
                return uploadPhoto(s.user, (UploadPhotoReq) body);
            case 112:
                String code = ((NotifyPCQRCodeLoginReq) body).getQrCode();
                return new Answer(data.confirmPcLogin(code, s.user), body);
            case 855:
                String suggestion = ((SuggestionFeedbackReq) body).getSuggestion();
                if (suggestion == null || suggestion.isEmpty()) {
                    return new Answer(FAILED, null);
                }
                data.feedback.add(s.user.name + " (" + s.user.mobile + "): " + suggestion);
                return new Answer(OK, null);
            case 221:
                PerContactFullToSrvRsp uploaded = new PerContactFullToSrvRsp();
                uploaded.setDataVersion(data.backup(s.user, ((PerContactFullToSrvReq) body).getPersonalContactList()));
                return new Answer(OK, uploaded);
            case 229:
                return backups(s.user);
            case 230:
                return restore(s.user, ((PerRestoreContactReq) body).getBackupTime());
            case 252:
                CommunicationInfoUploadReq calls = (CommunicationInfoUploadReq) body;
                if (calls.getCommunicationInfoUploadList() == null) {
                    return new Answer(FAILED, null);
                }
                data.addCallStatistics(s.user, calls.getCommunicationInfoUploadList());
                return new Answer(OK, null);
            default:
                return new Answer(FAILED, null);
        }
    }

    private Answer quickLogin(Session s, QuickLoginReq req) {
        s.factor = req.getEncryptFactor();
        Contact c = data.accountOfUser(req.getEntId(), req.getUserId());
        if (c == null) {
            return new Answer(NO_USER, null);
        }
        if (!Enterprise.passwordMatches(c, req.getPassword())) {
            return new Answer(WRONG_PASSWORD, null);
        }
        s.user = c;
        QuickLoginRsp rsp = new QuickLoginRsp();
        rsp.setToken(data.newSessionToken(c));
        rsp.setContactId(c.contactId);
        rsp.setDeptId(c.deptId);
        rsp.setMobile(c.mobile);
        boolean contactsFull = Enterprise.contactsNeedFull(c.ent, req.getEntVer());
        rsp.setEnt_utype((byte) (contactsFull ? 1 : 0));
        rsp.setEntCount((short) (contactsFull ? 0 : Enterprise.contactsChangedSince(c.ent, req.getEntVer())));
        rsp.setEntDept_utype((byte) (Enterprise.deptsNeedFull(c.ent, req.getEntDeptVer()) ? 1 : 0));
        return new Answer(data.updateStatus(req.getClientVersion()), rsp);
    }

    /** 113: by password (type "0") or by SMS code (type "1"), into the enterprise the request names. */
    private Answer login(Session s, LoginReq req) {
        s.factor = req.getEncryptFactor();
        Contact c = data.account(req.getMobile(), req.getEntId());
        if (c == null) {
            return new Answer(NO_USER, null);
        }
        boolean byCode = "1".equals(req.getType());
        int status = byCode ? data.checkCode(req.getMobile(), req.getPassword(), CODE_EXPIRED_AT_LOGIN)
                : Enterprise.passwordMatches(c, req.getPassword()) ? OK : WRONG_PASSWORD;
        if (status != OK) {
            return new Answer(status, null);
        }
        if (byCode) {
            data.useCode(req.getMobile());
        }
        s.user = c;
        LoginRsp rsp = new LoginRsp();
        rsp.setToken(data.newSessionToken(c));
        rsp.setContactId(c.contactId);
        rsp.setDeptId(c.deptId);
        rsp.setUserId(c.userId);
        rsp.setEntId(c.ent.entId);
        rsp.setMobile(c.mobile);
        rsp.setPassword(c.passwordMd5);
        boolean contactsFull = Enterprise.contactsNeedFull(c.ent, req.getEntVer());
        rsp.setEnt_utype((byte) (contactsFull ? 1 : 0));
        rsp.setEntCount((short) (contactsFull ? 0 : Enterprise.contactsChangedSince(c.ent, req.getEntVer())));
        rsp.setEntDept_utype((byte) (Enterprise.deptsNeedFull(c.ent, req.getEntDeptVer()) ? 1 : 0));
        return new Answer(data.updateStatus(req.getClientVersion()), rsp);
    }

    /** 310: the enterprises of a mobile number whose password (type "0") or SMS code (type "1") is right. */
    private Answer enterprises(GetEntListReq req) {
        List<Contact> accounts = data.accounts(req.getMobile());
        if (accounts.isEmpty()) {
            return new Answer(NO_USER, null);
        }
        if ("1".equals(req.getType())) {
            int status = data.checkCode(req.getMobile(), req.getPassword(), CODE_EXPIRED_AT_LOGIN);
            if (status != OK) {
                return new Answer(status, null);
            }
        } else {
            accounts.removeIf(c -> !Enterprise.passwordMatches(c, req.getPassword()));
        }
        if (accounts.isEmpty()) {
            return new Answer(WRONG_PASSWORD, null);
        }
        List<EntInfo> list = new ArrayList<>();
        for (Contact c : accounts) {
            EntInfo info = new EntInfo();
            info.setEntId(c.ent.entId);
            info.setEntName(c.ent.entName);
            info.setUserName(c.name);
            list.add(info);
        }
        GetEntListRsp rsp = new GetEntListRsp();
        rsp.setEntInfoList(list);
        return new Answer(OK, rsp);
    }

    /** 304: the SMS code allows the new password (already an MD5) for the mobile number in the enterprise. */
    private Answer changePassword(PasswordModifyReq req) {
        int status = data.checkCode(req.getMobile(), req.getVcode(), CODE_EXPIRED);
        if (status != OK) {
            return new Answer(status, null);
        }
        Contact c = data.account(req.getMobile(), req.getEntId());
        if (c == null || req.getPassword() == null || req.getPassword().isEmpty()) {
            return new Answer(FAILED, null);
        }
        c.passwordMd5 = req.getPassword().toUpperCase();
        data.useCode(req.getMobile());
        return new Answer(OK, null);
    }

    /** 305: 0 for the newest client, else 3 or 4 with where the newest one downloads. */
    private Answer clientUpdate(ClientAutoUpdateReq req) {
        int status = data.updateStatus(req.getClientVersion());
        if (status == OK) {
            return new Answer(OK, null);
        }
        ClientAutoUpdateRsp rsp = new ClientAutoUpdateRsp();
        rsp.setClientVersion((short) Enterprise.packVersion(data.client.version));
        rsp.setDistributeTime(data.client.distributeTime);
        rsp.setSize(data.updatePackage().length);
        rsp.setUrl(StandIns.webUrl("/apk/" + Enterprise.updatePackageName(data.client)));
        rsp.setDesc(data.client.desc);
        return new Answer(status, rsp);
    }

    private static Url url(String key, String ip, String port, String httpurl) {
        Url url = new Url();
        url.setKey(key);
        url.setIp(ip);
        url.setPort(port);
        url.setHttpurl(httpurl);
        url.setDesc(key);
        return url;
    }

    /** 111: the addresses of the other servers, all stand-ins on this machine. */
    private Answer serverUrls(Contact user) {
        String host = StandIns.HOST;
        List<Url> urls = new ArrayList<>();
        urls.add(url("msgServer", host, String.valueOf(StandIns.MSG_PORT), ""));
        urls.add(url("fileServer", host, String.valueOf(StandIns.FILE_PORT), ""));
        urls.add(url("wapServer", "", "", StandIns.webUrl("/wap")));
        urls.add(url("OAWEBServer", "", "", StandIns.webUrl("/oa")));
        urls.add(url("fileJettyServer", "", "", StandIns.webUrl("/yun")));
        urls.add(url("userFunIds", "", "", user.ent.cloudPermissions));
        urls.add(url("webRtc", host, "", "standin,standin"));
        urls.add(url("sharingPlatform", "", "", StandIns.webUrl("/share")));
        urls.add(url("buyPhoneServer", "", "", StandIns.webUrl("/wap/buyPhone")));
        urls.add(url("sqSpecialtyServer", "", "", StandIns.webUrl("/wap/specialty")));
        urls.add(url("shareInfo", "", "", data.shareInfo));
        urls.add(url("shareInfoMore", "", "", data.shareInfoMore));
        urls.add(url("msgNoticeSet", "", "", StandIns.webUrl("/wap/msgNoticeSet?from=app")));
        GetServerUrlNewRsp rsp = new GetServerUrlNewRsp();
        rsp.setContactId((int) user.contactId);
        rsp.setMsgToken(data.newMsgToken(user));
        rsp.setUrlList(urls);
        return new Answer(OK, rsp);
    }

    private Answer departments(Ent ent) {
        List<Dept205> list = new ArrayList<>();
        for (Enterprise.Dept d : ent.departments) {
            Dept205 dept = new Dept205();
            dept.setDeptId(d.deptId);
            dept.setDeptFid(d.parentId);
            dept.setDeptName(d.name);
            dept.setFullName(Enterprise.fullName(ent, d));
            dept.setDeptContactCount(Enterprise.headcount(ent, d));
            dept.setSort(d.sort);
            dept.setDeptDataVer(ent.version);
            list.add(dept);
        }
        DeptFullRsp205 rsp = new DeptFullRsp205();
        rsp.setDataVersion(ent.version);
        rsp.setDeptList(list);
        return new Answer(OK, rsp);
    }

    /** 212: nothing the app sends changes departments, so a copy from other data gets them all again. */
    private Answer departmentChanges(Ent ent, long version) {
        List<DeptInc205> list = new ArrayList<>();
        if (Enterprise.deptsNeedFull(ent, version)) {
            for (Enterprise.Dept d : ent.departments) {
                DeptInc205 dept = new DeptInc205();
                dept.setDeptId(d.deptId);
                dept.setDeptFid(d.parentId);
                dept.setDeptName(d.name);
                dept.setFullName(Enterprise.fullName(ent, d));
                dept.setDeptContactCount(Enterprise.headcount(ent, d));
                dept.setSort(d.sort);
                list.add(dept);
            }
        }
        DeptIncRsp205 rsp = new DeptIncRsp205();
        rsp.setDataVersion(ent.version);
        rsp.setDeptIncList(list);
        return new Answer(OK, rsp);
    }

    private Answer contacts(Ent ent) {
        List<EntContactBase332> list = new ArrayList<>();
        for (Contact c : ent.contacts) {
            EntContactBase332 contact = new EntContactBase332();
            contact.setContactId(c.contactId);
            contact.setDeptId(c.deptId);
            contact.setName(c.name);
            contact.setPhone(c.mobile);
            contact.setEmail(c.email);
            contact.setPosition(c.position);
            contact.setPhoto((byte) (c.photoBytes == null ? 0 : 1));
            String initials = Enterprise.pinyin(c.name, true);
            contact.setFirstNamePy(initials.toUpperCase()); // upper case, as the app makes its own (OfficeTextUtil.toPinyinFirstLetters)
            contact.setFirstNameNum(Enterprise.keypad(initials));
            contact.setFullNamePy(Enterprise.pinyin(c.name, false));
            // the app keeps this field as the contact's short number (GroupContactDao.replaceAllContacts)
            contact.setFullNameNum(c.shortNum);
            contact.setViewLev(c.viewLev);
            contact.setOpenLev(c.openLev);
            contact.setStatus(c.status);
            contact.setSort(c.sort);
            contact.setContactDataVer(c.version);
            list.add(contact);
        }
        EntContactFullRsp332 rsp = new EntContactFullRsp332();
        rsp.setDataVersion(ent.contactVersion);
        rsp.setEntContactBaseList(list);
        return new Answer(OK, rsp);
    }

    /** 219: the contacts changed after the given version, or all of them for a copy from other data. */
    private Answer contactChanges(Ent ent, long version) {
        boolean full = Enterprise.contactsNeedFull(ent, version);
        List<EntContactBaseInc332> list = new ArrayList<>();
        for (Contact c : ent.contacts) {
            if (!full && c.version <= version) {
                continue;
            }
            EntContactBaseInc332 contact = new EntContactBaseInc332();
            contact.setContactId(c.contactId);
            contact.setDeptId(c.deptId);
            contact.setName(c.name);
            contact.setPhone(c.mobile);
            contact.setEmail(c.email);
            contact.setPosition(c.position);
            contact.setPhotoUpdate((byte) (c.photoBytes != null && (full || c.photoVersion > version) ? 1 : 0));
            contact.setExtUpdate((byte) (full ? 1 : 0));
            String initials = Enterprise.pinyin(c.name, true);
            contact.setFirstNamePy(initials.toUpperCase()); // upper case, as the app makes its own (OfficeTextUtil.toPinyinFirstLetters)
            contact.setFirstNameNum(Enterprise.keypad(initials));
            contact.setFullNamePy(Enterprise.pinyin(c.name, false));
            contact.setFullNameNum(c.shortNum);
            contact.setViewLev(c.viewLev);
            contact.setOpenLev(c.openLev);
            contact.setStatus(c.status);
            contact.setSort(c.sort);
            list.add(contact);
        }
        EntContactIncRsp332 rsp = new EntContactIncRsp332();
        rsp.setDataVersion(ent.contactVersion);
        rsp.setEntContactBaseIncList(list);
        rsp.setDeletedContactList(new ArrayList<>());
        return new Answer(OK, rsp);
    }

    /** 215: the fixed groups the user belongs to (group id 0), or that one group. */
    private Answer groups(Contact user, long groupId) {
        List<GroupInfoFull> list = new ArrayList<>();
        for (Enterprise.Group g : user.ent.groups) {
            if ((groupId == 0 || groupId == g.groupId) && g.members.contains((int) user.contactId)) {
                GroupInfoFull group = new GroupInfoFull();
                group.setGroupId(g.groupId);
                group.setGroupName(g.name);
                group.setManagerId((int) g.managerId);
                group.setCreateTime(g.createTime);
                group.setMemberList(new ArrayList<>(g.members));
                list.add(group);
            }
        }
        GroupInfoFullRsp rsp = new GroupInfoFullRsp();
        rsp.setGroupList(list);
        return new Answer(OK, rsp);
    }

    /** 208: mobile, short number and office phone of the contacts asked for (update flag bits 0-2). */
    private Answer contactExtensions(Ent ent, NewEntContactExtReq req) {
        List<NewEntContactExt> list = new ArrayList<>();
        for (Object id : req.getContactIds()) {
            Contact c = Enterprise.contact(ent, ((Number) id).longValue());
            if (c != null) {
                NewEntContactExt ext = new NewEntContactExt();
                ext.setContactId(c.contactId);
                ext.setDeptId(c.deptId);
                ext.setUpdateFlag((short) 7);
                ext.setMobile(c.mobile);
                ext.setShortNum(c.shortNum);
                ext.setOfficePhone(c.officePhone);
                list.add(ext);
            }
        }
        NewEntContactExtRsp rsp = new NewEntContactExtRsp();
        rsp.setEntContactExtList(list);
        return new Answer(OK, rsp);
    }

    /** 257: status 1 with the photo, or 0 and no photo (PhotoRequest posts only the first). */
    private Answer photo(Ent ent, long contactId) {
        Contact c = Enterprise.contact(ent, contactId);
        DownContactPhotoRsp rsp = new DownContactPhotoRsp();
        rsp.setContactId(contactId);
        boolean has = c != null && c.photoBytes != null;
        rsp.setPhoto(has ? Base64.getEncoder().encodeToString(c.photoBytes) : "");
        return new Answer(has ? WITH_DATA : OK, rsp);
    }

    /** 249: a user changes only his own photo (the app sends it in Base64 with line breaks). */
    private Answer uploadPhoto(Contact user, UploadPhotoReq req) {
        byte[] photo = req.getPhoto() == null ? new byte[0] : Base64.getMimeDecoder().decode(req.getPhoto());
        if (req.getContactId() != user.contactId || photo.length == 0) {
            return new Answer(FAILED, null);
        }
        data.setPhoto(user, photo);
        return new Answer(OK, null);
    }

    private Answer backups(Contact user) {
        List<PerQueryContactBackup> list = new ArrayList<>();
        for (Enterprise.Backup b : data.backups(user)) {
            PerQueryContactBackup item = new PerQueryContactBackup();
            item.setBackupTime(b.time);
            item.setContactCount(b.contacts.size());
            list.add(item);
        }
        PerQueryContactBackupRsp rsp = new PerQueryContactBackupRsp();
        rsp.setDataVersion(data.personalVersion(user));
        rsp.setPerQueryContactBackupList(list);
        return new Answer(OK, rsp);
    }

    /** 230: status 1 with the backup's contacts (ContactRestoreRequest reads them only then). */
    private Answer restore(Contact user, String time) {
        Enterprise.Backup backup = data.backup(user, time);
        if (backup == null) {
            return new Answer(FAILED, null);
        }
        PerRestoreContactRsp rsp = new PerRestoreContactRsp();
        rsp.setDataVersion(data.personalVersion(user));
        rsp.setPersonalContactList(backup.contacts);
        return new Answer(WITH_DATA, rsp);
    }
}
