/*
 * Robolectric tests of the work tab, each with its own AppDriver. `workTab` logs in and switches
 * tabs, and `page` fetches what a WebView loaded last so its HTML can be checked. `colleaguePosts`
 * publishes a work-circle post as another client through the OA HTTP API, and `updatesRow` finds
 * the work circle's updates row in the messages tab. Tests cover the top pager, office-app cells
 * 1, 2, 3 and 5, posting text with emoji and a picture, the badges raised by posts and mail, and
 * mail errors.
 */
package com.melbevex.gx.ipioffice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.email.EmailUtil;
import com.melbevex.ipimailtool.mail.exception.LoginInvalidException;
import com.melbevex.ipimailtool.mail.exception.ServerDownException;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.OfficeAppInfo;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.WebJsBridge;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.CameraApp;
import standin.MailServer;
import standin.OtherPhone;
import standin.StandIns;

/** The work tab: the OA server's latest items, the office apps and their web pages, the work circle. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkTest {

    /** The page a web screen loaded last, fetched as its WebView would (which drops the line breaks of the address). */
    static String page(WebView web) throws Exception {
        // The URL is set asynchronously, so the wait comes before it is read.
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url.replaceAll("[\\t\\r\\n]", "")).openStream()) {
            // The body is read in full and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WorkActivity workTab(AppDriver d) throws Exception {
        return d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_work, WorkActivity.class);
    }

    @Test
    public void workTabListsTheLatestItemsAndOneOpens() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ViewPager pager = workTab(d).findViewById(R.id.vp_top);
            // The pager fills after the OA server answers, so the wait is for its two items.
            AppDriver.idleUntil(() -> pager.getAdapter().getCount() == 2);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("关于清明节放假的通知", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_content)).getText());
            // Tapping the first item opens its page in WebWorkStreamActivity, which must carry the
            // item's title as a heading.
            pager.getChildAt(0).findViewById(R.id.view_layout).performClick();
            WebView web = d.next(WebWorkStreamActivity.class).findViewById(R.id.webView);
            assertTrue(page(web).contains("<h2>关于清明节放假的通知</h2>"));
        }
    }

    @Test
    public void webAppOpensWithTheTokenAndItsScriptOpensAPage() throws Exception {
        try (AppDriver d = new AppDriver()) {
            GridView apps = workTab(d).findViewById(R.id.gv_office_app);
            // performItemClick with a null view calls the grid's listener for position and id 2.
            apps.performItemClick(null, 2, 2); // 公告
            WebView web = d.next(WebWorkStreamActivity.class).findViewById(R.id.webView);
            String list = page(web);
            // The page address carries the app's SSO token.
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("sso.do?token=" + d.app.getSSOToken()));
            // The regex captures the single-quoted argument of the first startNewActivity call in
            // the page; the page itself is the failure message.
            Matcher call = Pattern.compile("JavaScriptCall\\.startNewActivity\\('([^']*)'\\)").matcher(list);
            assertTrue(list, call.find());
            ((WebJsBridge) shadowOf(web).getJavascriptInterface("JavaScriptCall")).startNewActivity(call.group(1));
            assertTrue(page(d.next(WebJSCallActivity.class).findViewById(R.id.webView)).contains("<h2>"));
        }
    }

    @Test
    public void titledPageOpensWithTheToken() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ((GridView) workTab(d).findViewById(R.id.gv_office_app)).performItemClick(null, 5, 5); // 签到
            // The sign-in screen's right button opens the records page, titled 统计.
            AppDriver.tap(d.next(SigninActivity.class), R.id.rl_right);
            WebActivity records = d.next(WebActivity.class);
            assertEquals("统计", ((TextView) records.findViewById(R.id.tv_activity_title)).getText().toString());
            assertTrue(page(records.findViewById(R.id.webView)).contains("<h1>签到记录</h1>"));
        }
    }

    @Test
    public void postWithEmojiAndAPictureIsPublished() throws Exception {
        try (AppDriver d = new AppDriver()) {
            File picture = new File(d.app.getCacheDir(), "photo.jpg");
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            // Random(1) seeds the noise, so every run writes the same JPEG.
            Random random = new Random(1);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ImageIO.write(image, "jpg", picture);
            CameraApp.install();
            // Added to the camera's pictures, the file shows in the picker after its camera tile,
            // at cell 1.
            CameraApp.add(picture);

            ((GridView) workTab(d).findViewById(R.id.gv_office_app)).performItemClick(null, 3, 3); // 工作圈
            GZListActivity circle = d.next(GZListActivity.class);
            WebView web = circle.findViewById(R.id.webView);
            assertTrue(page(web).contains("工作圈"));
            AppDriver.tap(circle, R.id.rl_right);
            GZListSendActivity send = d.next(GZListSendActivity.class);
            AppDriver.tap(send, R.id.rl_right);
            // An empty post is refused with a toast and the screen stays open.
            assertEquals("发表的内容不能为空", ShadowToast.getTextOfLatestToast());

            AppDriver.type(send, R.id.et_edit_text, "周报已交");
            AppDriver.tap(send, R.id.iv_emoji);
            // One second of looper time lets the emoji pager build its pages.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewPager emoji = send.findViewById(R.id.vp_emoji);
            GridView firstPage = (GridView) emoji.getChildAt(0).findViewById(R.id.gv_emoji);
            // The first emoji of the first page is clicked with a freshly built cell as the
            // clicked view.
            firstPage.performItemClick(firstPage.getAdapter().getView(0, null, firstPage), 0, 0);

            GridView pictures = send.findViewById(R.id.gv_img_send);
            pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_send_pic).performClick();
            SelectPictureActivity picker = d.next(SelectPictureActivity.class);
            shadowOf((GridView) picker.findViewById(R.id.gv_picture)).performItemClick(1);
            AppDriver.tap(picker, R.id.btn_send);
            // The picker's own starting intent serves as the request intent when its result is
            // handed back.
            shadowOf(send).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            AppDriver.tap(send, R.id.rl_right);
            AppDriver.idleUntil(send::isFinishing);
            // The send screen finishes with result code 200; passing that to the circle screen
            // makes it reload its page, which must then show the text and an image.
            assertEquals(200, shadowOf(send).getResultCode());
            shadowOf(circle).receiveResult(send.getIntent(), 200, null);
            String posts = page(web);
            assertTrue(posts, posts.contains("周报已交") && posts.contains("<img"));
        }
    }

    /** A post of colleague 10001 (张伟), through the OA's API as his app sends it. */
    static void colleaguePosts(OtherPhone colleague, String text) throws Exception {
        // The first JSON reply to this command carries the token that authorises the post.
        colleague.sendJson("{\"cmd\":605,\"seq\":1,\"entId\":1001,\"mobile\":\"13800000001\"}");
        JSONObject post = new JSONObject();
        post.put("requestInter", "releaseColleague");
        post.put("channel", "ipioa_android");
        post.put("eid", "1001");
        post.put("contactId", "10001");
        post.put("token", colleague.next(JsonObject.class).get("token").getAsString());
        // The signature covers only the five named fields, computed before msgContent is added, so
        // the content is not part of it.
        post.put("sign", SignUtil.signParams(post, "requestInter,channel,eid,contactId,token", "SIGN_KEY_PLACEHOLDER"));
        post.put("msgContent", text);
        // The post counts as accepted when the reply contains "200".
        assertTrue(HttpUtil.postXml(StandIns.webUrl("/oa/oa_api"), post.toJSONString()).contains("200"));
    }

    /** The position of the work circle's updates row (uid -5) in the messages tab, once it shows (-1 if it does not). */
    static int updatesRow(MsgMainActivity messages) throws InterruptedException {
        ListView recent = messages.findViewById(R.id.listView);
        // A one-element array lets the lambda store the index; the loop keeps the last row with
        // uid -5 and stays -1 while none exists.
        int[] row = {-1};
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < recent.getAdapter().getCount(); i++) {
                row[0] = ((Recent) recent.getAdapter().getItem(i)).getUid() == -5 ? i : row[0];
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    /** Posted before the login, the poll at the start shows it; posted after, its notice lists it. */
    @Test
    public void colleaguesPostShowsTheWorkCircleBadgeThenTheUpdates() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone colleague = OtherPhone.connect(d.standIns, 1001, 10001);
            colleaguePosts(colleague, "新项目启动");
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            WorkActivity work = d.tab(messages, R.id.rl_tab_work, WorkActivity.class);
            ListAdapter apps = ((GridView) work.findViewById(R.id.gv_office_app)).getAdapter();
            // The poll at startup finds the earlier post and flags cell 3, and the tab's dot
            // shows.
            AppDriver.idleUntil(() -> ((OfficeAppInfo) apps.getItem(3)).hasNewMsg);
            assertTrue(((OfficeAppInfo) apps.getItem(3)).hasNewMsg);
            assertEquals(View.VISIBLE, work.findViewById(R.id.iv_work_dot).getVisibility());

            colleaguePosts(colleague, "周五聚餐");
            shadowOf((ListView) messages.findViewById(R.id.listView)).performItemClick(updatesRow(messages));
            GZListDynamicActivity updates = d.next(GZListDynamicActivity.class);
            ListView list = updates.findViewById(R.id.lv_gzlist_dynamic);
            // The adapter's last row is built outside the list and shows the newest post as name,
            // colon and content.
            View first = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertEquals("张伟:周五聚餐", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
            // Opening the updates marks the uid -5 notices as read.
            assertEquals(0, new MessageDao(d.app).getUnreadCount(-5));
            // Checking the post opens the work circle and clears the app's update flag.
            first.findViewById(R.id.ll_check).performClick();
            d.next(GZListActivity.class);
            assertFalse(d.app.isHasUpdate());
        }
    }

    /** Posted while the user was logged out and the app ended, its notice lists it after he logs in again through the login screen. */
    @Test
    public void colleaguesPostWhileLoggedOutShowsInTheUpdatesAfterTheNextLogin() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            MeTabTest.logOut(d, me);
            // The app is ended after logging out, so the post arrives while nothing is running.
            d.endApp();
            colleaguePosts(OtherPhone.connect(d.standIns, 1001, 10001), "周五聚餐");
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            // After the next login, the updates row holds the post made in between.
            assertEquals("周五聚餐", MessagesTest.row(messages, updatesRow(messages)).getContent());
        }
    }

    /** The welcome mail and one delivered: the check shows them until the mail tile opens, when the OA receives them. */
    @Test
    public void newMailShowsTheMailBadgeUntilTheMailTileOpens() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // One mail is delivered over SMTP before login; together with the welcome mail that
            // makes the two the OA later receives.
            GreenMailUtil.sendTextEmail("wangfang@demo.example", "zhangwei@demo.example", "周报", "本周工作总结", MailServer.SMTP);
            WorkActivity work = workTab(d);
            GridView apps = work.findViewById(R.id.gv_office_app);
            OfficeAppInfo mail = (OfficeAppInfo) apps.getAdapter().getItem(1);
            AppDriver.idleUntil(() -> mail.hasNewMsg);
            assertTrue(mail.hasNewMsg);
            assertEquals(View.VISIBLE, work.findViewById(R.id.iv_work_dot).getVisibility());

            apps.performItemClick(null, 1, 1);
            assertTrue(page(d.next(WebWorkStreamActivity.class).findViewById(R.id.webView)).contains("<h1>邮件</h1>"));
            // Opening the mail tile clears the cell's flag and the tab's dot at once.
            assertFalse(mail.hasNewMsg);
            assertEquals(View.GONE, work.findViewById(R.id.iv_work_dot).getVisibility());
            MessageDao notices = new MessageDao(d.app);
            // The two notices with uid -4 arrive asynchronously, so the count is awaited before it
            // is asserted.
            AppDriver.idleUntil(() -> notices.getUnreadCount(-4) == 2);
            assertEquals(2, notices.getUnreadCount(-4));

            // Loading the current message ids marks every mail so far as seen, so only a mail
            // delivered afterwards makes hasNewMail true.
            EmailUtil.loadMailMsgIds("1001", MainApplication.contactId, d.app.getVersionName(), d.app);
            assertFalse(EmailUtil.hasNewMail());
            GreenMailUtil.sendTextEmail("wangfang@demo.example", "zhangwei@demo.example", "会议", "下午三点开会", MailServer.SMTP);
            assertTrue(EmailUtil.hasNewMail());
        }
    }

    @Test
    public void wrongMailPasswordIsABadLoginAndAStoppedServerIsDown() throws Exception {
        try (AppDriver d = new AppDriver()) {
            d.logIn(AppDriver.ONE, "abc123", 0);
            // The first mail check after login must finish before the password is swapped.
            AppDriver.idleUntil(d.app::isHasNewEmail);
            String password = EmailUtil.emailPassword;
            // The password is kept Base64-encoded, so the wrong one is encoded the same way; the
            // original is restored so that the next check reaches the server.
            EmailUtil.emailPassword = java.util.Base64.getEncoder().encodeToString("abc124".getBytes());
            assertThrows(LoginInvalidException.class, EmailUtil::hasNewMail);
            EmailUtil.emailPassword = password;
            // Closing the StandIns stops the mail server, and the same check then reports the
            // server as down.
            d.standIns.close();
            assertThrows(ServerDownException.class, EmailUtil::hasNewMail);
        }
    }
}
