/*
 * Drives the chat and call screens under Robolectric for media: recorded and received small
 * videos, the full-screen player, gallery pictures, and incoming audio and video calls signalled
 * by the other phone. Shadows for camera, camcorder profile, media metadata, media player and free
 * space are set before the screen uses them, and private screen fields are read by reflection
 * through field. Transfers reuse ChatFileTest's upload and download against the file server, and
 * ChatTest's helpers for opening the chat, reading frames the other phone got, replying and
 * signalling calls.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import standin.CameraApp;
import standin.OtherPhone;
import standin.StandIns;

/** The chat's media that the other side plays or reads: small videos, voice messages, pictures picked, calls. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatMediaTest {

    /** A screen part's own field: the file the camera records to, the player that plays. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's runtime class, not its superclasses, so an
        // inherited field throws NoSuchFieldException; setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Recording runs in order: open the recorder, create its preview surface, press, let
     * outputFile be created, write bytes and metadata into it, then release after more than two
     * seconds. The app's upload must then give the other phone a type 7 card whose source id
     * downloads the same bytes.
     */
    @Test
    public void aSmallVideoRecordedReachesTheOtherSideAndTheOneReceivedPlays() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = ChatTest.chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            ShadowStatFs.registerStats(d.app.getFilesDir(), 1000, 500, 500); // the phone's free space, what it plays
            ShadowMediaPlayer.setMediaInfoProvider(played -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera and its 480p profile
            // Registers a camcorder profile for camera 0 at QUALITY_480P.
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                    ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 1000000, 30, 720, 480, 3, 96000, 44100, 1));
            AppDriver.tap(chat, R.id.iv_add);
            // Item 4 of the more grid opens the video recorder with its surfaceview preview.
            shadowOf((GridView) chat.findViewById(R.id.gv_msg_more)).performItemClick(4);
            SurfaceView preview = chat.findViewById(R.id.surfaceview);
            SurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
            // Calling surfaceCreated on each registered callback is what brings the preview up in
            // this test.
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) { // the preview comes up
                callback.surfaceCreated(surface);
            }

            // held two seconds on the record button, then released
            TextView record = chat.findViewById(R.id.tv_video_recorder);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
            // 600 ms of looper time after the press lets the recorder create outputFile on its
            // radioPopup, which is then read by reflection.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            File video = (File) field(field(chat, "radioPopup"), "outputFile");
            byte[] bytes = "\0\0\0\030ftypmp42 small video".getBytes("ISO-8859-1");
            Files.write(video.toPath(), bytes); // what the camera recorded
            // Metadata for the recorded path: width 48, height 64, duration 2000 ms, and a frame
            // at 1000000 µs.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            // Real time passes here, on top of the 600 ms of looper time above, before the
            // release.
            Thread.sleep(2100);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));

            // it goes up to the file server; the other side gets its card and fetches it
            AppDriver.idleUntil(() -> !other.gotBinary.isEmpty());
            // The card content is GBK-encoded SmallVideoReq JSON, and its source id must download
            // the recorded bytes from the file server.
            ServerSendReqMediaImReq card = ChatTest.received(other);
            assertEquals(7, card.getType());
            SmallVideoReq sent = new Gson().fromJson(new String(card.getContent(), "GBK"), SmallVideoReq.class);
            assertArrayEquals(bytes, ChatFileTest.download(sent.getSourceid()));

            // the other side sends it back as a video of its own; tapped, it comes down and plays, full screen when tapped while it plays
            other.sendJson(new SmallVideoReq(293, 5, 0)); // the source id it goes up under
            // The new source id from command 33061 replaces the old one; the bytes go up under it,
            // and the card is sent back as clip.mp4 through ChatTest.reply.
            sent.setSourceid(ChatTest.next(other, 33061).get("sourceid").getAsLong());
            ChatFileTest.upload(StandIns.HOST, StandIns.FILE_PORT, sent.getSourceid(), bytes, bytes.length);
            sent.setFileName("clip.mp4");
            card.setContent(new Gson().toJson(sent).getBytes("GBK"));
            ChatTest.reply(other, card);
            ListView list = chat.findViewById(R.id.chat_list);
            // Waits for two items, the sent video and the received one, then idles so row 1 is
            // laid out before its play button is tapped.
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2);
            shadowOf(getMainLooper()).idle();
            list.getChildAt(1).findViewById(R.id.img_video_play).performClick();
            AppDriver.idleUntil(() -> chat.mediaPlayer.isPlaying()); // once down, it plays in the row
            FileSendInfo got = ChatTest.last(list).getFile();
            // The downloaded copy is saved under the app's video path by its realFileName.
            assertArrayEquals(bytes, Files.readAllBytes(new File(StorageUtil.getVideoPath(d.app), got.realFileName).toPath()));
            list.getChildAt(1).findViewById(R.id.sv_video).performClick();
            // The full-screen player is voicePopup's player field; its data source must be the
            // same saved file and it must be playing, then the pause button is tapped.
            MediaPlayer player = (MediaPlayer) field(field(chat, "voicePopup"), "player");
            assertEquals(DataSource.toDataSource(StorageUtil.getVideoPath(d.app) + File.separator + got.realFileName), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
            chat.findViewById(R.id.iv_pause).performClick();
        }
    }

    @Test
    public void aVideoPlayingFullScreenClosesWhenTheAppComesBackFromTheBackground() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = ChatTest.chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            ShadowStatFs.registerStats(d.app.getFilesDir(), 1000, 500, 500);
            ShadowMediaPlayer.setMediaInfoProvider(played -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                    ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 1000000, 30, 720, 480, 3, 96000, 44100, 1));
            AppDriver.tap(chat, R.id.iv_add);
            shadowOf((GridView) chat.findViewById(R.id.gv_msg_more)).performItemClick(4);
            ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) chat.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
                callback.surfaceCreated(surface);
            }
            TextView record = chat.findViewById(R.id.tv_video_recorder);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            File video = (File) field(field(chat, "radioPopup"), "outputFile");
            Files.write(video.toPath(), "\0\0\0\030ftypmp42 small video".getBytes("ISO-8859-1"));
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            Thread.sleep(2100);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));

            // the video sent plays in its row, then full screen; the app goes to the background and comes back
            ListView list = chat.findViewById(R.id.chat_list);
            // The single row is the video just recorded.
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1);
            shadowOf(getMainLooper()).idle();
            list.getChildAt(0).findViewById(R.id.img_video_play).performClick();
            AppDriver.idleUntil(() -> chat.mediaPlayer.isPlaying());
            list.getChildAt(0).findViewById(R.id.sv_video).performClick();
            View overlay = (View) field(chat, "overlayView");
            ShadowSurfaceView.FakeSurfaceHolder full = shadowOf((SurfaceView) overlay.findViewById(R.id.full_surfaceView)).getFakeSurfaceHolder();
            // Each callback of the full-screen surface gets surfaceDestroyed first, then
            // surfaceCreated.
            for (SurfaceHolder.Callback callback : full.getCallbacks()) {
                callback.surfaceDestroyed(full);
            }
            for (SurfaceHolder.Callback callback : full.getCallbacks()) {
                callback.surfaceCreated(full);
            }
            shadowOf(getMainLooper()).idle();
            // A null parent shows the overlay view was removed from its container.
            assertEquals(null, overlay.getParent());
        }
    }

    @Test
    public void ninePicturesPickedFromTheGalleryEachReachTheOtherSideATenthIsRefused() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = ChatTest.chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            CameraApp.install();
            for (int i = 0; i < 10; i++) { // photos of some size: the picker leaves out those of 10 KB or less
                // createBitmap takes 150 × (200 + i) colours for a (200 + i) by 150 bitmap: i = 3
                // gives 30450 pixels, drawn from Random seeded with i.
                CameraApp.save(Bitmap.createBitmap(new Random(i).ints(150 * (200 + i)).toArray(), 200 + i, 150, Bitmap.Config.ARGB_8888));
            }
            SelectPictureActivity picker = ChatTest.more(d, chat, 1, SelectPictureActivity.class);
            GridView grid = picker.findViewById(R.id.gv_picture);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < 10; i++) {
                // setSelection brings item i into view and idling lays it out; the child to click
                // sits at i minus the first visible position.
                grid.setSelection(i);
                shadowOf(getMainLooper()).idle();
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
            assertEquals("一次最多只能选择9张图片!", ShadowToast.getTextOfLatestToast());
            AppDriver.tap(picker, R.id.btn_send);
            ChatTest.back(d, picker, chat);

            Set<Integer> widths = new HashSet<>();
            // Each pass waits for a binary frame and takes one card; the pictures differ in width,
            // so nine distinct widths mean none of them arrived twice.
            for (int i = 0; i < 9; i++) {
                AppDriver.idleUntil(() -> !other.gotBinary.isEmpty());
                byte[] picture = ChatTest.received(other).getContent();
                widths.add(BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
            }
            assertEquals(9, widths.size());
        }
    }

    @Test
    public void anIncomingCallRingsAndIsRefused() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            d.logIn(AppDriver.ONE, "abc123", 0);
            ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the ringtone plays
            ChatTest.signal(other, "{\"type\":\"start\",\"isVideo\":\"NO\"}");
            VideoCallActivity call = d.next(VideoCallActivity.class);
            assertEquals(call.getString(R.string.audio_call_in), ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
            AppDriver.tap(call, R.id.iv_video_reject);
            assertEquals("bye", ChatTest.signalType(other));
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void anIncomingVideoCallIsAnsweredShowsTheVideoAndEndsWhenTheOtherSideHangsUp() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            d.logIn(AppDriver.ONE, "abc123", 0);
            ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            // Only a front camera is registered, at index 0.
            Camera.CameraInfo front = new Camera.CameraInfo(); // the phone's front camera
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
            ChatTest.signal(other, "{\"type\":\"start\",\"isVideo\":\"YES\"}");
            VideoCallActivity call = d.next(VideoCallActivity.class);
            // The offer and the candidate are sent before accept; the test waits until
            // pendingMessages holds both entries.
            ChatTest.signal(other, "{\"type\":\"offer\",\"sdp\":\"v=0\"}");
            ChatTest.signal(other, "{\"type\":\"candidate\",\"label\":0,\"id\":\"video\",\"sdp\":\"candidate:1 1 udp 1 127.0.0.1 9 typ host\"}");
            AppDriver.idleUntil(() -> VideoCallActivity.pendingMessages.size() == 2);

            // answered, it connects, counts its time and shows the video
            AppDriver.tap(call, R.id.iv_video_accept);
            String signal;
            // Candidates from the app may come before its answer, so they are skipped; the first
            // other signal must be answer.
            do {
                signal = ChatTest.signalType(other);
            } while ("candidate".equals(signal));
            assertEquals("answer", signal);
            TextView status = call.findViewById(R.id.tv_status);
            // Once connected, the status text becomes a two-digit mm:ss count such as 00:01.
            AppDriver.idleUntil(() -> status.getText().toString().matches("\\d\\d:\\d\\d"));
            // Exactly one view is expected in the video layout.
            assertEquals(1, ((ViewGroup) call.findViewById(R.id.ll_video_layout)).getChildCount());

            // the other side hangs up
            ChatTest.signal(other, "{\"type\":\"bye\"}");
            // The bye signal from the other phone must finish the activity.
            AppDriver.idleUntil(call::isFinishing);
            assertTrue(call.isFinishing());
        }
    }
}
