package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.txl.protocol.message.im.NoticePushInfo;
import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import standin.Enterprise.Contact;
import standin.Enterprise.Ent;

/**
 * Stand-in for the enterprise's office (OA) web server at the OAWEBServer address (/oa on the web
 * server), and the plain pages of the wapServer address (/wap). What the app sends is kept in
 * memory.
 * <ul>
 * <li>/oa/oa_api: JSON with the interface in "requestInter" and a "sign": the MD5 of the values
 * of the interface's signed fields, in the order of their names, then the key (util/SignUtil's
 * rule). The fields and key of each are the app's. Where they hold a token, it is the SSO token
 * (600), taken from the header "net-disk-token" when the app sends one, else from "token"; one
 * that was never issued or is stale gets resultCode 400, which makes the app renew it and ask
 * again (HttpUtil.postXmlWithTokenResultCheck). Work items are the enterprise's notices; the
 * sign-in interfaces give the places and a sign-in id, keep pictures and record the sign-in
 * (checked against the places when the enterprise says so); the work circle keeps posts with
 * their pictures and tells who has not seen the newest; the mail interfaces give the contact's
 * mailbox settings (an account's on the {@link MailServer} stand-in), receive the contact's new mail
 * from it and list the ids of the mail received.</li>
 * <li>/oa/UploadImageFileServlet and /oa/uploadMySignImg: pictures posted as raw bytes, signed
 * in the query; /oa/image?fileId= serves the work circle's back.</li>
 * <li>/oa/qrcode gives the "1_" code the web OA's login page shows (the text of its QR code), and
 * /oa/qrcode?code= who confirmed it; /oa/qrCodeAction!notifyWebPag.do confirms one for the
 * token's contact: status 200, or 101 for the token, 102 for the code, 103 for a disabled user.</li>
 * <li>/oa/sso.do?token=&amp;model= (Base64 of the page's address) and the pages themselves with
 * a token: simple HTML pages of the work circle, sign-in records, notices and the other web apps;
 * /wap/...: a simple page naming what was asked.</li>
 * </ul>
 */
public class OfficeWeb implements Closeable {
    static final String OK = "200", FAILED = "300", STALE_TOKEN = "400";
    /** How long a web login QR code is valid. */
    static final long QR_VALID_MS = 2 * 60 * 1000;

    /** Each interface's signed fields and key, as the app signs them. */
    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        String all = "requestInter,channel,token,eid,contactId,version,source";
        SIGNED.put("NoticeReceiveMainInter", new String[]{all, "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("LoadEmailConfigInter", new String[]{all, "YOUR_SIGN_KEY"});
        SIGNED.put("loadHistoryMailMsgidsInter", new String[]{all, "YOUR_SIGN_KEY"});
        SIGNED.put("getUpToDateWorkItem", new String[]{"requestInter,channel,eid,contactId,token,itemType", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("QuerySignPlaces", new String[]{"requestInter,channel,eid", "OA_IPI"});
        SIGNED.put("QuerySignNum", new String[]{"requestInter,channel,eid,contactId,token", "OA_IPI"});
        SIGNED.put("QuerySignID", new String[]{"requestInter,channel,eid,contactId,token", "OA_IPI"});
        SIGNED.put("CommitMySign", new String[]{"requestInter,channel,eid,contactId,token,signId,textContent,gpsX,gpsY,addr", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("DelSignImg", new String[]{"requestInter,channel,eid,contactId,token,signId,sort", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("uploadMySignImg", new String[]{"channel,eid,contactId,token,signId,sort", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("releaseColleague", new String[]{"requestInter,channel,eid,contactId,token", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("UploadImageFileServlet", new String[]{"channel,token", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("deleteImageFile", new String[]{"requestInter,channel,fileid,token", "SIGN_KEY_PLACEHOLDER"});
        SIGNED.put("colleagueRemindInter", new String[]{"requestInter,channel,eid,contactId", "SIGN_KEY_PLACEHOLDER"});
    }

    /** The titles of the web apps' pages (OfficeTextUtil.buildOaUrl). */
    private static final Map<String, String> PAGES = Map.of(
            "workFlowApprovalMain.do", "待办审批", "indexWapMailAction!indexWapMail.action", "邮件",
            "noticeWapMain!noticeMain.do", "通知公告", "noticeWapMain!noticeDetail.do", "通知公告",
            "queryEntNewsList.do", "企业新闻", "calendarWapAction!index.do", "日程",
            "queryEntVoteList.do", "投票", "activityWapIndex!activityIndex.do", "活动",
            "wapSignRecordIndex.do", "签到记录", "workCircleIndex.do", "工作圈");

    /** A sign-in: its id is handed out first, pictures come under it, then it is committed. */
    static final class SignIn {
        Contact contact;
        final Map<Integer, byte[]> pictures = new LinkedHashMap<>();
        boolean committed;
        String time, text, addr, place;
    }

    static final class Picture {
        Contact owner;
        byte[] bytes;
    }

    static final class Post {
        long id;
        Contact author;
        String text, time;
        final List<Long> pictures = new ArrayList<>();
    }

    private final StandIns standIns;
    private final Enterprise data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SignIn> signIns = new LinkedHashMap<>();
    private final Map<Long, Picture> pictures = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<Contact, Long> lastSeenPost = new HashMap<>();
    /** The Message-IDs of the mail the OA received for each contact. */
    private final Map<Contact, List<String>> mailSeen = new HashMap<>();
    private final Map<String, Long> qrCodes = new HashMap<>();
    private final Map<String, Contact> qrLogins = new HashMap<>();

    public OfficeWeb(StandIns standIns) {
        this.standIns = standIns;
        this.data = standIns.enterprise;
        standIns.web.createContext("/oa", this::serve);
        standIns.web.createContext("/wap", this::wap);
    }

    @Override
    public void close() {
        standIns.web.removeContext("/oa");
        standIns.web.removeContext("/wap");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject result(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("resultCode", code);
        answer.put("resultMsg", msg);
        return answer;
    }

    /** util/SignUtil's rule: the values of the fields in the order of their names, then the key, as lower-case MD5. */
    static String sign(JSONObject form, String fields, String key) {
        String[] names = fields.split(",");
        Arrays.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(form.getString(name));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(key).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's parameters, decoded. */
    static JSONObject query(HttpExchange exchange) {
        JSONObject params = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/oa".length()).replaceFirst("^/", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        JSONObject params = query(exchange);
        if (page.equals("image")) {
            byte[] bytes;
            synchronized (this) {
                Picture picture = pictures.get(params.getLongValue("fileId"));
                bytes = picture == null ? null : picture.bytes;
            }
            send(exchange, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
            return;
        }
        if (page.equals("qrcode")) {
            StandIns.reply(exchange, "text/plain", params.containsKey("code") ? webLogin(params.getString("code")) : newQrCode());
            return;
        }
        if (page.equals("sso.do") || PAGES.containsKey(page)) {
            StandIns.reply(exchange, "text/html", page(page, params));
            return;
        }
        JSONObject answer;
        try {
            if (page.equals("oa_api")) {
                JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                answer = api(req.getString("requestInter"), req, exchange.getRequestHeaders().getFirst("net-disk-token"), null);
            } else if (page.equals("UploadImageFileServlet") || page.equals("uploadMySignImg")) {
                answer = api(page, params, null, body);
            } else if (page.equals("qrCodeAction!notifyWebPag.do")) {
                answer = new JSONObject();
                answer.put("status", confirmQrCode(params.getString("token"), params.getString("qrCodeContent")));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
        } catch (RuntimeException e) {
            answer = result(FAILED, "请求有误");
        }
        StandIns.reply(exchange, "application/json", answer.toJSONString());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks the sign and the token of a call, then does it. */
    private JSONObject api(String inter, JSONObject req, String headerToken, byte[] upload) {
        String[] signed = SIGNED.get(inter);
        if (signed == null) {
            return result(FAILED, "未知接口");
        }
        if (!sign(req, signed[0], signed[1]).equals(req.getString("sign"))) {
            return result(FAILED, "签名错误");
        }
        Contact c;
        if (signed[0].contains("token")) {
            c = data.contactOfSsoToken(headerToken != null ? headerToken : req.getString("token"));
            if (c == null) {
                return result(STALE_TOKEN, "登录已失效，请重新登录");
            }
        } else {
            Ent ent;
            synchronized (data) {
                ent = data.ent(req.getLongValue("eid"));
                c = data.contact(req.getLongValue("eid"), req.getLongValue("contactId"));
            }
            if (inter.equals("QuerySignPlaces") && ent != null) {
                JSONObject answer = result(OK, "成功");
                answer.put("signAddrCheck", ent.signAddrCheck);
                answer.put("signPlacesList", JSON.toJSON(ent.signPlaces));
                return answer;
            }
            if (c == null) {
                return result(FAILED, "用户不存在");
            }
        }
        synchronized (this) {
            return call(inter, c, req, upload);
        }
    }

    private JSONObject call(String inter, Contact c, JSONObject req, byte[] upload) {
        JSONObject answer = result(OK, "成功");
        SignIn signIn = signIns.get(req.getString("signId"));
        boolean ownSignIn = signIn != null && signIn.contact == c && !signIn.committed;
        switch (inter) {
            case "NoticeReceiveMainInter":
                answer.put("newEmailNum", receiveMail(c));
                return answer;
            case "LoadEmailConfigInter":
                return mailbox(c, answer);
            case "loadHistoryMailMsgidsInter":
                JSONArray ids = new JSONArray();
                for (String id : mailSeen.getOrDefault(c, List.of())) {
                    JSONObject msgid = new JSONObject();
                    msgid.put("msgid", id);
                    ids.add(msgid);
                }
                answer.put("params", ids);
                return answer;
            case "getUpToDateWorkItem":
                JSONArray items = new JSONArray();
                for (int i = 0; i < c.ent.notices.size(); i++) {
                    Enterprise.Notice n = c.ent.notices.get(i);
                    JSONObject item = new JSONObject();
                    item.put("itemType", "2");
                    item.put("itemTypeName", "公告通知");
                    item.put("itemTile", n.title);
                    item.put("itemTime", n.time);
                    item.put("itemUrl", "noticeWapMain!noticeDetail.do?id=" + i);
                    items.add(item);
                }
                answer.put("data", items);
                return answer;
            case "QuerySignID":
                String signId = Long.toString(random.nextLong() & Long.MAX_VALUE);
                SignIn created = new SignIn();
                created.contact = c;
                signIns.put(signId, created);
                answer.put("signId", signId);
                return answer;
            case "QuerySignNum":
                int today = 0;
                for (SignIn s : signIns.values()) {
                    today += s.contact == c && s.committed && s.time.startsWith(now("yyyy-MM-dd")) ? 1 : 0;
                }
                answer.put("signNum", String.valueOf(today));
                answer.put("sysDate", now("yyyy-MM-dd"));
                answer.put("sysTime", now("HH:mm:ss"));
                answer.put("week", "星期"
                        + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));
                return answer;
            case "uploadMySignImg":
                if (!ownSignIn || upload.length == 0) {
                    return result(FAILED, "上传失败");
                }
                signIn.pictures.put(req.getIntValue("sort"), upload);
                return answer;
            case "DelSignImg":
                return ownSignIn && signIn.pictures.remove(req.getIntValue("sort")) != null ? answer : result(FAILED, "图片不存在");
            case "CommitMySign":
                return commit(c, req, ownSignIn ? signIn : null);
            case "UploadImageFileServlet":
                if (upload.length == 0) {
                    return result(FAILED, "上传失败");
                }
                Picture picture = new Picture();
                picture.owner = c;
                picture.bytes = upload;
                long fileId = random.nextLong() & Long.MAX_VALUE;
                pictures.put(fileId, picture);
                answer.put("fileId", String.valueOf(fileId));
                return answer;
            case "deleteImageFile":
                Picture old = pictures.get(req.getLongValue("fileId"));
                if (old == null || old.owner != c) {
                    return result(FAILED, "图片不存在");
                }
                pictures.remove(req.getLongValue("fileId"));
                return answer;
            case "releaseColleague":
                return release(c, req);
            default: // colleagueRemindInter
                long seen = lastSeenPost.getOrDefault(c, 0L);
                boolean fresh = false;
                for (Post p : posts) {
                    fresh |= p.id > seen && p.author != c && p.author.ent == c.ent;
                }
                JSONObject remind = new JSONObject();
                remind.put("existNew", fresh ? "1" : "0");
                answer.put("data", remind);
                return answer;
        }
    }

    /**
     * The mailbox of the contact: his address, at the mail servers of its domain. An account's is
     * on the {@link MailServer} stand-in, with its password (Base64), which the app checks itself
     * (autoReceive 0); for the others the OA keeps no mail password and the app does not check.
     */
    private JSONObject mailbox(Contact c, JSONObject answer) {
        if (c.email == null || !c.email.contains("@")) {
            return result(FAILED, "未设置邮箱");
        }
        String domain = c.email.substring(c.email.indexOf('@') + 1);
        JSONObject config = new JSONObject();
        config.put("emailUser", c.email);
        boolean served = standIns.mail.hasMailbox(c);
        config.put("emailPassword", served ? Base64.getEncoder().encodeToString(c.password.getBytes(StandardCharsets.UTF_8)) : "");
        config.put("fetchServer", "pop3." + domain);
        config.put("fetchPort", served ? MailServer.POP3_PORT : 110);
        config.put("protocol", "pop3");
        config.put("smtpServer", "smtp." + domain);
        config.put("smtpPort", served ? MailServer.SMTP_PORT : 25);
        config.put("smtpAuthenticated", 1);
        config.put("serverBackup", 1);
        config.put("autoReceive", served ? 0 : 1);
        config.put("intervalReceive", 5);
        answer.put("emailConfigBean", config);
        return answer;
    }

    /**
     * NoticeReceiveMainInter: the OA receives the contact's new mail (each message whose
     * Message-ID it has not had), keeps the ids (loadHistoryMailMsgidsInter) and tells the contact
     * of each as a mail notice (1276, busType 5).
     */
    private int receiveMail(Contact c) {
        List<String> seen = mailSeen.computeIfAbsent(c, k -> new ArrayList<>());
        int fresh = 0;
        try {
            for (MimeMessage m : standIns.mail.hasMailbox(c) ? standIns.mail.inbox(c) : List.<MimeMessage>of()) {
                if (!seen.contains(m.getMessageID())) {
                    seen.add(m.getMessageID());
                    fresh++;
                    NoticePushInfo info = new NoticePushInfo();
                    info.setId(seen.size());
                    info.setBusType(5);
                    info.setTitle(m.getSubject());
                    info.setContent(m.getSubject());
                    info.setIssuer(String.valueOf(m.getFrom()[0]));
                    info.setIssuedTime(now("yyyyMMddHHmmss"));
                    info.setUrl("indexWapMailAction!indexWapMail.action?source=wap");
                    info.setEid(c.ent.entId);
                    info.setRecipientId(c.contactId);
                    standIns.im.notice(c, info);
                }
            }
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
        return fresh;
    }

    /** Records a sign-in with its pictures; where the enterprise checks places, only within range of one. */
    private JSONObject commit(Contact c, JSONObject req, SignIn signIn) {
        if (signIn == null) {
            return result(FAILED, "签到已提交或不存在");
        }
        double lat = req.getDoubleValue("gpsX"), lng = req.getDoubleValue("gpsY");
        boolean near = false;
        for (Enterprise.SignPlace p : c.ent.signPlaces) {
            double dLat = Math.toRadians(lat - Double.parseDouble(p.latitude));
            double dLng = Math.toRadians(lng - Double.parseDouble(p.longitude)) * Math.cos(Math.toRadians(lat));
            near |= 6371000 * Math.hypot(dLat, dLng) <= Double.parseDouble(p.signRange);
        }
        if ("1".equals(c.ent.signAddrCheck) && !near) {
            return result(FAILED, "不在签到范围内，签到无效");
        }
        signIn.committed = true;
        signIn.time = now("yyyy-MM-dd HH:mm:ss");
        signIn.text = req.getString("textContent");
        signIn.addr = req.getString("addr");
        signIn.place = req.getString("placeName");
        return result(OK, "签到成功");
    }

    /** A work circle post: text and the pictures the contact uploaded for it. */
    private JSONObject release(Contact c, JSONObject req) {
        Post post = new Post();
        post.author = c;
        post.text = req.getString("msgContent");
        post.time = now("yyyy-MM-dd HH:mm:ss");
        JSONArray images = req.getJSONArray("imageList");
        for (int i = 0; images != null && i < images.size(); i++) {
            long fileId = images.getJSONObject(i).getLongValue("fileId");
            Picture picture = pictures.get(fileId);
            if (picture == null || picture.owner != c) {
                return result(FAILED, "图片不存在");
            }
            post.pictures.add(fileId);
        }
        if ((post.text == null || post.text.trim().isEmpty()) && post.pictures.isEmpty()) {
            return result(FAILED, "内容不能为空");
        }
        post.id = posts.size() + 1;
        posts.add(post);
        lastSeenPost.put(c, post.id);
        for (Contact colleague : c.ent.contacts) {
            if (colleague != c) {
                NoticePushInfo info = new NoticePushInfo();
                info.setId(post.id);
                info.setBusType(7);
                info.setIssuer(c.name);
                info.setContent(post.text);
                info.setIssuedTime(now("yyyyMMddHHmmss"));
                info.setUrl(post.pictures.isEmpty() ? null : "image?fileId=" + post.pictures.get(0));
                info.setEid(c.ent.entId);
                info.setRecipientId(colleague.contactId);
                standIns.im.notice(colleague, info);
            }
        }
        return result(OK, "发表成功");
    }

    /** A new web login code, in the form the app's scanner takes for one: "1_", a digit and "_". */
    private synchronized String newQrCode() {
        String code = "1_1_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        qrCodes.put(code, System.currentTimeMillis());
        return code;
    }

    private synchronized String webLogin(String code) {
        Contact c = qrLogins.get(code);
        return c == null ? "waiting" : c.name + " " + c.mobile;
    }

    private int confirmQrCode(String token, String code) {
        Contact c = data.contactOfSsoToken(token);
        synchronized (this) {
            Long issued = qrCodes.get(code);
            if (c == null) {
                return 101;
            }
            if (issued == null || System.currentTimeMillis() - issued > QR_VALID_MS) {
                return 102;
            }
            if (c.status != 1) {
                return 103;
            }
            qrCodes.remove(code);
            qrLogins.put(code, c);
            return 200;
        }
    }

    /**
     * A page of the web apps for the token's contact: sso.do shows the page its "model" names
     * (Base64, as the app writes it into the address); the others take the token as a parameter.
     */
    private String page(String page, JSONObject params) {
        Contact c = data.contactOfSsoToken(params.getString("token"));
        if (c == null) {
            return html("登录已失效", "<p>登录已失效，请返回重新打开。</p>");
        }
        if (page.equals("sso.do")) {
            // the query's '+' came as ' '; the line breaks of Android's Base64 may come along
            String model = String.valueOf(params.getString("model")).replace(' ', '+').replaceAll("\\s", "");
            String inner = new String(Base64.getDecoder().decode(model), StandardCharsets.UTF_8);
            int query = inner.indexOf('?');
            String path = query < 0 ? inner : inner.substring(0, query);
            page = path.substring(path.lastIndexOf('/') + 1);
            for (String pair : query < 0 ? new String[0] : inner.substring(query + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if (!PAGES.containsKey(page)) {
                return html("页面不存在", "<p>" + escape(page) + "</p>");
            }
        }
        String token = "?token=" + params.getString("token");
        StringBuilder body = new StringBuilder();
        synchronized (this) {
            if (page.equals("workCircleIndex.do")) {
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Post p = posts.get(i);
                    if (p.author.ent == c.ent) {
                        body.append("<div class=\"post\"><b>").append(escape(p.author.name)).append("</b> ")
                                .append(p.time).append("<p>").append(escape(p.text)).append("</p>");
                        for (long fileId : p.pictures) {
                            body.append("<img width=\"80\" src=\"image?fileId=").append(fileId).append("\">");
                        }
                        body.append("</div>");
                    }
                }
                lastSeenPost.put(c, (long) posts.size());
            } else if (page.equals("wapSignRecordIndex.do")) {
                for (SignIn s : signIns.values()) {
                    if (s.contact == c && s.committed) {
                        body.append("<p>").append(s.time).append(" ").append(escape(s.place)).append(" ")
                                .append(escape(s.addr)).append(" ").append(escape(s.text)).append("（")
                                .append(s.pictures.size()).append("张图片）</p>");
                    }
                }
            } else if (page.startsWith("noticeWapMain") || page.equals("queryEntNewsList.do")) {
                for (int i = 0; i < c.ent.notices.size(); i++) {
                    Enterprise.Notice n = c.ent.notices.get(i);
                    if (page.endsWith("noticeDetail.do")) {
                        if (String.valueOf(i).equals(params.getString("id"))) {
                            body.append("<h2>").append(escape(n.title)).append("</h2><p>").append(n.time)
                                    .append("</p><p>").append(escape(n.content)).append("</p>");
                        }
                    } else {
                        // a notice opens on a screen of its own, through the app's JavaScript bridge
                        body.append("<p><a href=\"javascript:JavaScriptCall.startNewActivity('noticeWapMain!noticeDetail.do")
                                .append(token).append("&id=").append(i).append("')\">").append(escape(n.title)).append("</a> ").append(n.time).append("</p>");
                    }
                }
            } else if (page.startsWith("calendarWapAction")) {
                body.append("<p>").append(now("yyyy-MM-dd")).append("</p>");
            }
        }
        return html(PAGES.get(page), (body.length() == 0 ? "<p>暂无内容</p>" : body.toString())
                + "<p class=\"user\">" + escape(c.name) + " · " + escape(c.ent.entName) + "</p>");
    }

    /** A page of the wapServer address: names the page and what was asked of it. */
    private void wap(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        for (Map.Entry<String, Object> param : query(exchange).entrySet()) {
            body.append("<li>").append(escape(param.getKey())).append(": ").append(escape(String.valueOf(param.getValue())))
                    .append("</li>");
        }
        StandIns.reply(exchange, "text/html", html(exchange.getRequestURI().getPath(), body + "</ul>"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
