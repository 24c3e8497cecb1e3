/*
 * Drives the logged-in app with Robolectric to scan QR codes that are picked as pictures from the
 * scanner's gallery or camera, and checks what each decoded code leads to: joining a discussion or
 * fixed group, confirming a PC or web login, a toast when no code is found, a web page for a link,
 * or plain text. Each test opens the scanner with scanner, hands it a picture with pick, then
 * waits with AppDriver.idleUntil for the result. Codes are drawn by QrCodeUtil and decoded from
 * real pixels. Login codes are fetched over HTTP with get.
 */
package com.melbevex.gx.ipioffice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.model.GroupQRCodeContent;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.util.QrCodeUtil;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import standin.CameraApp;
import standin.OtherPhone;
import standin.StandIns;

/** QR codes from the messages tab's "+" menu, decoded from pictures (real pixels: native graphics). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    /** Opens the scanner from the messages tab's "+" menu. */
    private static MipcaCaptureActivity scanner(AppDriver d, MsgMainActivity msg) throws Exception {
        CameraApp.install();
        AppDriver.tap(msg, R.id.img_add);
        // The "+" menu is a popup window, so its QR entry is looked up in the latest popup's
        // content view rather than in the activity.
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_qrcode).performClick();
        return d.next(MipcaCaptureActivity.class);
    }

    /** Picks a picture for the scanner: a tile of the gallery, or (tile 0) a photo of what the camera sees. */
    private static void pick(AppDriver d, MipcaCaptureActivity scanner, int tile, Bitmap seen) throws Exception {
        AppDriver.tap(scanner, R.id.tv_activity_right);
        // The pick intent is only peeked before d.next takes the picker, because the last line
        // needs this same intent to route the picker's result back to the scanner.
        Intent pick = shadowOf(d.app).peekNextStartedActivity();
        QRCodePicSelectActivity picker = d.next(QRCodePicSelectActivity.class);
        shadowOf((GridView) picker.findViewById(R.id.gv_picture)).performItemClick(tile);
        // Tile 0 leads to the camera preview instead of a saved picture. Its result goes to the
        // picker first, since the picker can answer the scanner only once it holds the photo.
        if (tile == 0) {
            Intent preview = shadowOf(d.app).peekNextStartedActivity();
            ChatPhotoPreviewActivity camera = d.next(ChatPhotoPreviewActivity.class);
            CameraApp.shoot(camera, seen);
            shadowOf(picker).receiveResult(preview, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        }
        shadowOf(scanner).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The row of the messages list that tells of the user's joining by QR code, or -1. */
    private static int joined(ListView chats) {
        // The rows are checked in order and the first match is returned, so an empty list gives
        // -1.
        for (int i = 0; i < chats.getCount(); i++) {
            if ("你通过扫描二维码加入群聊".equals(((Recent) chats.getItemAtPosition(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every code is drawn at 400×400, the same size as the random noise picture in the no-code
     * test.
     */
    private static Bitmap code(String text) {
        return QrCodeUtil.createQrCode(text, 400, 400);
    }

    @Test
    public void savedPictureOfAGroupCardJoinsTheGroup() throws Exception {
        // Try-with-resources closes the driver at the end of each test, even when an assertion
        // fails.
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity msg = d.logIn(AppDriver.ONE, "abc123", 0);
            MipcaCaptureActivity scanner = scanner(d, msg);
            // a colleague's discussion group, and the picture of its card as GroupQRCodeActivity draws it
            OtherPhone phone = OtherPhone.connect(d.standIns, 1001, 10001);
            ClientSendImReq hello = new ClientSendImReq(264);
            hello.setSeq(1);
            hello.setConversationId("g10001a");
            hello.setRecipientIds(new String[]{"3_10001", "3_10003", "3_10004"});
            hello.setContent("大家好");
            // The current time in the message id makes the id differ on each run.
            hello.setMsgId("10001_1_" + System.currentTimeMillis());
            phone.sendJson(hello);
            // The test goes on only after the colleague's connection receives command 33032, so
            // the group's first message has gone through before its card is scanned.
            phone.nextCmd(33032);
            GroupQRCodeContent card = new GroupQRCodeContent();
            card.setEntId(1001);
            card.setConversationId("g10001a");
            card.setIsNetGroup(0);
            card.setNameType(1);
            // The card is GroupQRCodeContent as JSON, drawn as a QR bitmap and saved so that
            // gallery tile 1 shows it.
            CameraApp.save(code(new Gson().toJson(card)));

            pick(d, scanner, 1, null);
            // the user is back on the messages tab, where the group's chat tells of the join
            ListView chats = msg.findViewById(R.id.listView);
            // The join notice arrives asynchronously, so the test idles until its row appears.
            // Only then is the scanner expected to be finishing.
            AppDriver.idleUntil(() -> joined(chats) >= 0);
            assertTrue(scanner.isFinishing());
            // Opening that row must start MsgChatActivity, which shows the row leads into the
            // group's chat.
            shadowOf(chats).performItemClick(joined(chats));
            d.next(MsgChatActivity.class);
            phone.close();

            // a fixed group's card: its join request (280), then the group comes with the members' sync (279)
            card.setConversationId("2001");
            // The same card object is reused, so entId and nameType keep their values and only the
            // id and group kind change.
            card.setIsNetGroup(1);
            // A new scanner is opened because the first one finished after the join.
            scanner = scanner(d, msg);
            CameraApp.save(code(new Gson().toJson(card)));
            pick(d, scanner, 1, null);
            NetGroupDao groups = new NetGroupDao(d.app);
            // The membership check runs only after the group has been stored.
            AppDriver.idleUntil(() -> groups.hasGroup(2001));
            assertTrue(groups.isMember(2001, 10002));
        }
    }

    @Test
    public void pcAndWebLoginCodesAreConfirmed() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity msg = d.logIn(AppDriver.ONE, "abc123", 0);
            // the PC client's code, through the main server (112)
            String code = get("/pc/qrcode");
            pick(d, scanner(d, msg), 0, code(code));
            QRCodeLoginActivity login = d.next(QRCodeLoginActivity.class);
            AppDriver.tap(login, R.id.tv_login);
            AppDriver.idleUntil(login::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            // Asking the server about the same code again returns who confirmed it, so this checks
            // that the confirmation reached the server.
            assertEquals("王芳 13800000002", get("/pc/qrcode?code=" + code));

            // the web OA's code, with a new SSO token through the OA server
            code = get("/oa/qrcode");
            pick(d, scanner(d, msg), 0, code(code));
            login = d.next(QRCodeLoginActivity.class);
            AppDriver.tap(login, R.id.tv_login);
            AppDriver.idleUntil(login::isFinishing);
            assertEquals("王芳 13800000002", get("/oa/qrcode?code=" + code));
        }
    }

    @Test
    public void pictureWithoutACodeSaysSoAndALinkOpensInAWebView() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MipcaCaptureActivity scanner = scanner(d, d.logIn(AppDriver.ONE, "abc123", 0));
            // Random(1) is seeded, so the noise is the same on every run. Its 400×400 random ARGB
            // pixels hold no QR code.
            int[] photo = new Random(1).ints(400 * 400).toArray();
            CameraApp.save(Bitmap.createBitmap(photo, 400, 400, Bitmap.Config.ARGB_8888));
            pick(d, scanner, 1, null);
            AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
            // After a failed scan the scanner stays open, so another picture can be tried.
            assertFalse(scanner.isFinishing());

            // The link points at the same web server that get uses.
            String link = StandIns.webUrl("/oa/sso.do");
            pick(d, scanner, 0, code(link));
            QRCodeActivity page = d.next(QRCodeActivity.class);
            assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void anHttpsLinkOpensInAWebView() throws Exception {
        try (AppDriver d = new AppDriver()) {
            String link = "https://sdk-server.example/";
            pick(d, scanner(d, d.logIn(AppDriver.ONE, "abc123", 0)), 0, code(link));
            QRCodeActivity page = d.next(QRCodeActivity.class);
            assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void aTwoCharacterTextCodeShowsAsText() throws Exception {
        try (AppDriver d = new AppDriver()) {
            pick(d, scanner(d, d.logIn(AppDriver.ONE, "abc123", 0)), 0, code("好的"));
            assertEquals("好的", ((TextView) d.next(QRCodeActivity.class).findViewById(R.id.tv_content)).getText().toString());
        }
    }

    /**
     * The whole response body is read as UTF-8, and the stream is closed even if reading fails.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(StandIns.webUrl(path)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
