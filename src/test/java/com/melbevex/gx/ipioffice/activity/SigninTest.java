/*
 * Robolectric tests that drive attendance sign-in through AppDriver. `at` sets a GPS fix and the
 * geocoder's answers, `work` logs in and opens the work tab, and `signin` opens the sign-in screen
 * from office-app cell 5 and waits for its day count and place tip. `at` must run before the
 * sign-in screen opens, so that the screen finds the fix and addresses already in place. From
 * there the tests go through the place picker, the commit screen and the camera path, and check
 * the toasts and the count shown afterwards. Each test owns an AppDriver closed by
 * try-with-resources, and the last test follows a chat location message to the map.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import standin.CameraApp;
import standin.OtherPhone;

/** Attendance sign-in from the work tab, at the device's location, against the OA stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SigninTest {

    /**
     * The device is at lat/lng (as the host sets it); the geocoder gives its street there, and the
     * places its name search finds.
     */
    static void at(AppDriver d, double lat, double lng, Address... places) {
        // Both location permissions are granted and the GPS provider enabled before the fix is
        // simulated, so the screen's location request is neither refused nor left without a
        // provider.
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = d.app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time so it counts as a recent reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // The geocoder list always starts with an unnamed address at the fix itself, followed by
        // the given places in argument order, so two places give three entries; the ArrayList copy
        // is needed because List.of is immutable and addAll would throw.
        List<Address> found = new ArrayList<>(List.of(place(null, lat, lng)));
        found.addAll(List.of(places));
        // This is the geocoder SDKInitializer hands out for the app, so the screens' address
        // lookups read this list.
        shadowOf(SDKInitializer.getGeocoder(d.app)).setFromLocation(found);
    }

    /**
     * Every address shares the street and house number; the first address line appends the
     * latitude, so latitude 39.987 gives a line ending in "39.987". The name may be null, as `at`
     * passes for the fix.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, "北京市海淀区示范路" + lat);
        address.setThoroughfare("示范路");
        address.setSubThoroughfare("5号");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** Opens sign-in from the work tab and waits for today's count and the place the location is in (or its absence). */
    private static SigninActivity signin(AppDriver d, WorkActivity work, String count) throws Exception {
        // Cell 5 of the office-app grid opens SigninActivity.
        shadowOf((GridView) work.findViewById(R.id.gv_office_app)).performItemClick(5);
        SigninActivity signin = d.next(SigninActivity.class);
        TextView countView = signin.findViewById(R.id.tv_count);
        // Both conditions are awaited because the tip is filled only once the location has been
        // matched to a sign-in place or to none; the assertion repeats the count check so a
        // mismatch shows both values.
        AppDriver.idleUntil(() -> count.equals(countView.getText().toString())
                && !((TextView) signin.findViewById(R.id.tv_sign_in_tip)).getText().toString().isEmpty());
        assertEquals(count, countView.getText().toString());
        return signin;
    }

    private static WorkActivity work(AppDriver d) throws Exception {
        // Logs in as AppDriver.ONE with password abc123 and enterprise index 0, then switches to
        // the work tab.
        return d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_work, WorkActivity.class);
    }

    @Test
    public void signInWithPhotoWithinRange() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // 示范大厦 lies roughly 310 m from the fix (0.0025° of latitude and 0.0017° of longitude),
            // and 远方大厦 about 6 km south, so only the first falls inside the 500 m search.
            at(d, 39.9870, 116.3095, place("示范大厦", 39.9895, 116.3112), place("远方大厦", 39.9300, 116.3000));
            WorkActivity work = work(d);
            SigninActivity signin = signin(d, work, "0");
            TextView tip = signin.findViewById(R.id.tv_sign_in_tip);
            assertEquals("总部", tip.getText().toString());
            // another place near by: the sign-in places in range, here, then the places found within 500 m
            AppDriver.tap(signin, R.id.tv_address_change);
            // The request intent is peeked before d.next takes the started activity, because
            // receiveResult later needs that same intent to route the picker's answer back.
            Intent pick = shadowOf(d.app).peekNextStartedActivity();
            LocationChangeActivity change = d.next(LocationChangeActivity.class);
            ListView places = change.findViewById(R.id.listview);
            // The list fills asynchronously; four rows are the sign-in place, the rows for the fix
            // itself and 示范大厦.
            AppDriver.idleUntil(() -> places.getCount() == 4);
            assertEquals("总部", ((com.melbevex.gx.ipioffice.model.Location) places.getItemAtPosition(0)).name);
            // Row 3 is 示范大厦; the right-hand title button confirms the choice and sets the picker's
            // result.
            shadowOf(places).performItemClick(3);
            AppDriver.tap(change, R.id.tv_activity_right);
            // Finishing an activity does not call the caller's onActivityResult under Robolectric,
            // so the picker's result code and intent are handed over by hand.
            shadowOf(signin).receiveResult(pick, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
            assertEquals("示范大厦", ((TextView) signin.findViewById(R.id.tv_adr_name)).getText().toString());
            // With 示范大厦 chosen, the tip names the sign-in place covering it instead of 总部.
            assertEquals("研发中心", tip.getText().toString());
            AppDriver.tap(signin, R.id.img_signin);
            SigninCommitActivity commit = d.next(SigninCommitActivity.class);
            AppDriver.type(commit, R.id.et_edit_text, "早");
            takePhoto(d, commit);
            AppDriver.tap(commit, R.id.tv_activity_right);
            // Submitting is asynchronous: the commit screen finishes only after the server's
            // reply, and then the success toast is checked.
            AppDriver.idleUntil(commit::isFinishing);
            assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
            // Reopening sign-in must now show a day count of 1.
            signin(d, work, "1");
        }
    }

    /** Taps the add cell, the picker's camera tile, and answers the camera as its app does, with a JPEG. */
    private static void takePhoto(AppDriver d, SigninCommitActivity commit) throws Exception {
        GridView grid = commit.findViewById(R.id.gv_img_send);
        // getView(0) builds the first cell, the add cell, outside the grid; clicking its image
        // starts the picture picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_send_pic).performClick();
        // Peeked before d.next consumes it, so the photo can be returned to the commit screen with
        // this intent.
        Intent pick = shadowOf(d.app).peekNextStartedActivity();
        SelectPictureActivity picker = d.next(SelectPictureActivity.class);
        // Cell 0 of the picker is the camera tile, which starts ChatPhotoPreviewActivity.
        shadowOf((GridView) picker.findViewById(R.id.gv_picture)).performItemClick(0);
        Intent preview = shadowOf(d.app).peekNextStartedActivity();
        CameraApp.install();
        ChatPhotoPreviewActivity camera = d.next(ChatPhotoPreviewActivity.class);
        // The camera answers with a 64×48 bitmap.
        CameraApp.shoot(camera, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Results travel back in reverse order of the screens: preview to picker, then picker to
        // commit, each with the intent peeked when that screen started.
        shadowOf(picker).receiveResult(preview, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(commit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The place list's refresh takes a new fix and searches again around it: what it finds replaces the list, none twice. */
    @Test
    public void refreshedPlacesReplaceTheList() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // Same fix and places as the sign-in test, so the list starts with the same four rows.
            at(d, 39.9870, 116.3095, place("示范大厦", 39.9895, 116.3112), place("远方大厦", 39.9300, 116.3000));
            SigninActivity signin = signin(d, work(d), "0");
            AppDriver.tap(signin, R.id.tv_address_change);
            LocationChangeActivity change = d.next(LocationChangeActivity.class);
            ListView places = change.findViewById(R.id.listview);
            AppDriver.idleUntil(() -> places.getCount() == 4);
            AppDriver.tap(change, R.id.iv_refresh_map);
            // Three seconds of main-looper time let the new fix arrive and the second geocoder
            // search finish.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            List<String> names = new ArrayList<>();
            for (int i = 0; i < places.getCount(); i++) {
                names.add(((com.melbevex.gx.ipioffice.model.Location) places.getItemAtPosition(i)).name);
            }
            // After the refresh there are still exactly four rows, each once: 总部, the street and
            // house number, the fix's full address line with latitude 39.987 appended, and 示范大厦;
            // 远方大厦 stays out as too far.
            assertEquals(List.of("总部", "示范路5号", "北京市海淀区示范路39.987", "示范大厦"), names);
        }
    }

    @Test
    public void signInOutsideEveryRangeIsRefused() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // No places are given, so the geocoder returns only the fix's own address, and this
            // point lies outside every sign-in range.
            at(d, 39.9000, 116.4000);
            WorkActivity work = work(d);
            SigninActivity signin = signin(d, work, "0");
            assertEquals("不在签到范围", ((TextView) signin.findViewById(R.id.tv_sign_in_tip)).getText().toString());
            AppDriver.tap(signin, R.id.img_signin);
            SigninCommitActivity commit = d.next(SigninCommitActivity.class);
            // offline, no token comes: the wait ends after its 30 seconds (here a hundredth of them)
            WebSocketManager.getInstance().logout();
            // The private timer field is replaced by reflection with a Timer that divides every
            // delay by 100, so a 30 000 ms wait becomes 300 ms; only schedule(task, delay) is
            // shortened.
            Field timer = SigninCommitActivity.class.getDeclaredField("timer");
            timer.setAccessible(true);
            timer.set(commit, new Timer() {
                @Override
                public void schedule(TimerTask task, long delay) {
                    super.schedule(task, delay / 100);
                }
            });
            AppDriver.tap(commit, R.id.tv_activity_right);
            // The progress dialog closes when the shortened wait expires, and the toast reports
            // that the server cannot be reached.
            AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("无法连接服务器，请检查您的网络", ShadowToast.getTextOfLatestToast());
            // Clearing the manual-offline flag, reconnecting the socket and waiting for the
            // session lets the second submit reach the server.
            d.app.setManualOffline(false);
            WebSocketManager.getInstance().tryReconnect();
            d.online();
            AppDriver.tap(commit, R.id.tv_activity_right);
            AppDriver.idleUntil(commit::isFinishing);
            // The server answers that the sign-in is outside every range and not valid.
            assertEquals("不在签到范围内，签到无效", ShadowToast.getTextOfLatestToast());
            // The refused sign-in is not counted: the day count stays 0.
            signin(d, work, "0");
        }
    }

    @Test
    public void locationSentInAChatShowsOnTheMapWithItsAddress() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // The other client joins enterprise 1001 as contact 10001 and sends over its own
            // socket.
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = ChatTest.chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            Address there = place("国贸大厦", 39.9087, 116.4605);
            // The geocoder now returns only this address, so the map's lookup of the sent
            // coordinates yields its address line.
            shadowOf(SDKInitializer.getGeocoder(d.app)).setFromLocation(List.of(there));
            com.melbevex.gx.ipioffice.model.Location sent = new com.melbevex.gx.ipioffice.model.Location();
            sent.name = "国贸大厦";
            sent.latitude = 39.9087;
            sent.longitude = 116.4605;
            ClientSendReqMediaImReq location = new ClientSendReqMediaImReq(311);
            location.setSeq(1);
            location.setType((byte) 3);
            location.setConversationId("10001_10002");
            location.setRecipientIds(new String[]{"3_10001", "3_10002"});
            // The message content is the Location serialised as JSON and encoded in GBK, addressed
            // to conversation 10001_10002 with both members as recipients.
            location.setContent(JSON.toJSONString(sent).getBytes("GBK"));
            // The message id is made unique by the current time.
            location.setMsgId("10001_1_" + System.currentTimeMillis());
            // writeBody serialises the request and XorBase64Codec.xorWithKey encodes it before the
            // other client sends it.
            other.send(XorBase64Codec.xorWithKey(location.writeBody()));

            ListView list = chat.findViewById(R.id.chat_list);
            // Waits until the newest row exists and its location content view is shown, meaning
            // the message arrived and was rendered as a location.
            AppDriver.idleUntil(() -> list.getChildCount() > 0
                    && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_location_content).isShown());
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.layout_chat_content).performClick();
            MapActivity map = d.next(MapActivity.class);
            ViewGroup mapView = map.findViewById(R.id.bmapView);
            // The map view gains a child once the address label is added; its first child is read
            // as a TextView holding the geocoder's address line.
            AppDriver.idleUntil(() -> mapView.getChildCount() > 0);
            assertEquals(there.getAddressLine(0), ((TextView) mapView.getChildAt(0)).getText().toString());
        }
    }
}
