/*
 * Drives the cloud-drive screens under Robolectric, each test opening its own AppDriver in
 * try-with-resources so everything it started is closed afterwards. Static helpers do the
 * following: drive and myFiles log in and reach the drive, answer fills a folder's password
 * dialog, search runs a query, upload pushes a file through the picker, and handBack delivers a
 * finished screen's result to its starter, which Robolectric leaves to the test. Waits go through
 * idleUntil with predicates such as loaded, which counts the drive as ready once the latest dialog
 * is hidden. The transfer test holds the monitor of d.standIns.drive while idling the main looper,
 * so the server moves data only inside its wait calls and a stop or pause tap lands mid-transfer.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static com.melbevex.gx.ipioffice.AppDriver.idleUntil;
import static com.melbevex.gx.ipioffice.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.fragment.MyFileFragment;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import standin.CameraApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cloud drive, from the work tab's cloud-drive entry, against the file server and cloud-drive stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudDriveTest {

    /** The phone's storage is there from the start, where the pickers look and downloads go. */
    @Before
    public void storageMounted() {
        // Set before every test because the upload pickers read the storage and downloads are
        // written under it; withoutStorageTheFilePickerLeavesOnBack switches it to unmounted
        // partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Enterprise 1002 may not change its shared files, and its drive holds 10 MB. */
    @Test
    public void sharedFilesNeedTheRightAndAFullQuotaIsReported() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // This test logs in with AppDriver.BOTH and index 1, unlike the ONE/0 login that
            // drive() uses; the visibility and quota checks below depend on that account.
            WorkActivity work = d.tab(d.logIn(AppDriver.BOTH, "123456", 1), R.id.rl_tab_work, WorkActivity.class);
            // Position 4 of the work tab's office-app grid opens the drive; drive() uses the same
            // index.
            shadowOf((GridView) work.findViewById(R.id.gv_office_app)).performItemClick(4);
            YunFileFragmentActivity drive = d.next(YunFileFragmentActivity.class);
            idleUntil(() -> loaded(drive));
            // On the shared page the add button is hidden for this account, which is how the
            // missing right to change shared files shows.
            assertEquals(View.GONE, drive.findViewById(R.id.img_add).getVisibility());
            tap(drive, R.id.ll_my_file);
            idleUntil(() -> loaded(drive));
            // The add button reappears on the user's own files, so the hidden state above belongs
            // to the shared page only.
            assertEquals(View.VISIBLE, drive.findViewById(R.id.img_add).getVisibility());
            // 11 << 20 is 11,534,336 zero bytes, more than the 10 MB the drive holds, so the
            // server has to refuse it.
            Files.write(new File(Environment.getExternalStorageDirectory(), "backup.zip").toPath(), new byte[11 << 20]);
            MyFileInfo backup = upload(d, drive, "backup.zip");
            // The refusal arrives asynchronously, so the test polls for the toast instead of
            // asserting right after the upload starts.
            idleUntil(() -> "贵公司的云盘空间已达到上限，请联系服务提供商".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("贵公司的云盘空间已达到上限，请联系服务提供商", ShadowToast.getTextOfLatestToast());
            // Status 3 is the same value a stopped upload shows in the resume test, and a finished
            // upload shows 1, so the refused file is left halted.
            assertEquals(3, backup.getUploadStatus());
        }
    }

    /** Logs in and opens the work tab's cloud drive. */
    static YunFileFragmentActivity drive(AppDriver d) throws Exception {
        WorkActivity work = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_work, WorkActivity.class);
        shadowOf((GridView) work.findViewById(R.id.gv_office_app)).performItemClick(4);
        return d.next(YunFileFragmentActivity.class);
    }

    /** Logs in, opens the work tab's cloud drive and its "my files" page, loaded. */
    static YunFileFragmentActivity myFiles(AppDriver d) throws Exception {
        YunFileFragmentActivity drive = drive(d);
        tap(drive, R.id.ll_my_file);
        // Ready once the title has text and the latest dialog is hidden. getLatestDialog is null
        // until some dialog has appeared, so this relies on the page having shown one by then.
        idleUntil(() -> ((TextView) drive.findViewById(R.id.tv_title)).getText().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return drive;
    }

    /** Types the password into the folder's dialog and confirms it. */
    static void answer(Dialog asked, String password) {
        ((TextView) asked.findViewById(R.id.et_name)).setText(password);
        // On a wrong password the dialog stays open, and callers can call this again on the same
        // dialog.
        asked.findViewById(R.id.tv_yes).performClick();
    }

    /**
     * Reads readiness only from the newest dialog being hidden; it says nothing about list
     * contents, so callers add their own count checks.
     */
    static boolean loaded(YunFileFragmentActivity drive) {
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Searches the drive for the text from its search bar: the list of what is found. */
    static ListView search(AppDriver d, YunFileFragmentActivity drive, String text) throws Exception {
        // Returns the result list at once, before results arrive; callers wait on its count or
        // child count with idleUntil.
        tap(drive, R.id.rl_search);
        YunFileSearchActivity search = d.next(YunFileSearchActivity.class);
        AppDriver.type(search, R.id.et_search_content, text);
        tap(search, R.id.iv_search);
        return search.findViewById(R.id.lv_search);
    }

    /** Picks the file of that name in the storage's top folder through the upload menu's file picker. */
    static MyFileInfo upload(AppDriver d, YunFileFragmentActivity drive, String name) throws Exception {
        // The add icon opens a popup, its upload entry reveals the file and picture choices in the
        // drive itself, and tv_upload_file then opens the picker.
        tap(drive, R.id.img_add);
        popupTap(R.id.rl_upload);
        tap(drive, R.id.tv_upload_file);
        YunFileAllSelectActivity picker = d.next(YunFileAllSelectActivity.class);
        ListView files = picker.findViewById(R.id.lv_all_file);
        // Compares each row's fileName exactly, and every matching row is clicked.
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileInfoForSend) files.getItemAtPosition(i)).fileName.equals(name)) {
                shadowOf(files).performItemClick(i);
            }
        }
        // The right-hand title action confirms the choice and finishes the picker, which handBack
        // asserts before passing the result on.
        tap(picker, R.id.tv_activity_right);
        handBack(picker, drive);
        // The new upload is read back as the first entry of the app's file map for the folder
        // currently shown, so the caller can poll its status and position.
        return d.app.getMyFileMap().get(MyFileFragment.currentFolderId).get(0);
    }

    /**
     * A shared folder's dialog stays open on a wrong password and opens the folder on the right
     * one. Search then opens the folder directly, until its password changes on the server.
     */
    @Test
    public void passwordFolderOpensOnlyWithItsPassword() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = drive(d);
            ListView shared = drive.findViewById(R.id.lv_share_file);
            // Two shared entries are expected, and row 0 is the folder that asks for a password.
            idleUntil(() -> shared.getCount() == 2);
            TextView title = drive.findViewById(R.id.tv_title);
            shadowOf(shared).performItemClick(0);
            Dialog asked = ShadowDialog.getLatestDialog();
            answer(asked, "1234");
            // With 1234 refused, both the dialog and the title of the shared page stay as they
            // were.
            assertTrue(asked.isShowing());
            assertEquals("共享文件", title.getText().toString());
            answer(asked, "8888");
            assertFalse(asked.isShowing());
            idleUntil(() -> loaded(drive));
            assertEquals("财务报表", title.getText().toString());

            // found by search, the folder opens with the password given
            ListView found = search(d, drive, "财务");
            // This uses getChildCount rather than getCount, so the wait lasts until the row is
            // laid out and can be clicked.
            idleUntil(() -> found.getChildCount() == 1);
            shadowOf(found).performItemClick(0);
            YunFileSearchDetailActivity folder = d.next(YunFileSearchDetailActivity.class);
            assertEquals("财务报表", ((TextView) folder.findViewById(R.id.tv_title)).getText().toString());

            // its password changed on the server, search asks again: the stored one is refused, the new one opens it
            d.standIns.drive.setPassword(1001, "财务报表", "6666");
            ListView again = search(d, drive, "财务");
            idleUntil(() -> again.getChildCount() == 1);
            shadowOf(again).performItemClick(0);
            Dialog askedAgain = ShadowDialog.getLatestDialog();
            answer(askedAgain, "8888");
            assertTrue(askedAgain.isShowing());
            answer(askedAgain, "6666");
            // d.next finds the detail screen only because 6666 was accepted.
            assertEquals("财务报表", ((TextView) d.next(YunFileSearchDetailActivity.class).findViewById(R.id.tv_title)).getText().toString());
        }
    }

    /** Inside a shared folder, one tap of the back arrow goes up to the shared files. */
    @Test
    public void oneBackTapLeavesAFolder() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = drive(d);
            ListView shared = drive.findViewById(R.id.lv_share_file);
            idleUntil(() -> shared.getCount() == 2);
            shadowOf(shared).performItemClick(0);
            answer(ShadowDialog.getLatestDialog(), "8888");
            idleUntil(() -> loaded(drive));
            TextView title = drive.findViewById(R.id.tv_title);
            assertEquals("财务报表", title.getText().toString());
            // A single tap on the back arrow has to bring back the parent's title; a second level
            // of back is never needed.
            tap(drive, R.id.rl_left);
            idleUntil(() -> loaded(drive));
            assertEquals("共享文件", title.getText().toString());
        }
    }

    /**
     * A 1 MiB file goes through an upload stop and resume, search, a download pause and resume,
     * the file-activity page, a rename and a delete. Each stage relies on the state the one before
     * left.
     */
    @Test
    public void stoppedUploadResumesThenSearchFindsItAndAPausedDownloadEndsUnchanged() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = myFiles(d);
            byte[] bytes = new byte[1 << 20];
            // Seed 2 fills the 1,048,576 bytes with the same pseudo-random data on every run, so
            // the downloaded copy can be compared byte for byte.
            new Random(2).nextBytes(bytes);
            Files.write(new File(Environment.getExternalStorageDirectory(), "budget.xls").toPath(), bytes);
            MyFileInfo budget = upload(d, drive, "budget.xls");
            // stopped while the file server holds its next part back, it stays stopped; then it goes on.
            // The server takes parts only in the moments the drive is let go, so the upload cannot end before the stop.
            ListView list = drive.findViewById(R.id.lv_my_file);
            long stoppedAt;
            // Holding this monitor keeps the server's transfer from running except during wait(1),
            // which releases it. The position and the row therefore do not move while they are
            // read and clicked.
            synchronized (d.standIns.drive) {
                // Waits until at least 3 * 4096 = 12,288 bytes have gone up, or 20 s of wall time
                // pass. The stop then comes after a few parts but well short of 1,048,576.
                for (long end = System.currentTimeMillis() + 20000; budget.getPosition() < 3 * 4096 && System.currentTimeMillis() < end; ) {
                    shadowOf(getMainLooper()).idle();
                    d.standIns.drive.wait(1);
                }
                // Then allows up to 1000 steps of 20 ms of looper time for row 0 to exist and show
                // the stop label, since the row's text is set asynchronously.
                for (int i = 0; i < 1000 && (list.getChildAt(0) == null || !"暂停上传".equals(stopText(list).getText().toString())); i++) {
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                }
                stopText(list).performClick();
                // Read while the lock is still held, so no part can be counted between the click
                // and this value.
                stoppedAt = budget.getPosition();
            }
            // Half a second of real time with the lock released gives the transfer thread every
            // chance to run, and the asserts then show it did not advance.
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
            assertEquals(3, budget.getUploadStatus());
            assertEquals(stoppedAt, budget.getPosition());
            assertEquals("继续上传", stopText(list).getText().toString());
            assertTrue(stoppedAt < bytes.length);
            // The same view now reads as resume, and clicking it restarts the upload until status
            // 1.
            stopText(list).performClick();
            idleUntil(() -> budget.getUploadStatus() == 1);
            assertEquals(1, budget.getUploadStatus());

            ListView found = search(d, drive, "budget");
            idleUntil(() -> found.getCount() == 1);
            shadowOf(found).performItemClick(0);
            YunFileDetailActivity detail = d.next(YunFileDetailActivity.class);
            // paused while the file server holds its next chunk back, it stays paused; then it goes on from there
            File got = new File(FileUtils.getDownloadDir(d.app), "budget.xls");
            synchronized (d.standIns.drive) {
                tap(detail, R.id.ll_download);
                // Same pattern as the upload: wait under the lock until 12,288 bytes are on disk,
                // then pause.
                for (long end = System.currentTimeMillis() + 20000; got.length() < 3 * 4096 && System.currentTimeMillis() < end; ) {
                    shadowOf(getMainLooper()).idle();
                    d.standIns.drive.wait(1);
                }
                tap(detail, R.id.tv_down_status);
            }
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
            assertEquals("继续下载", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());
            // A length between 12,288 and 1,048,576 shows the pause stopped the file partway.
            assertTrue(got.length() >= 3 * 4096 && got.length() < bytes.length);
            // ll_download now resumes, and ll_look becoming visible marks the download as
            // complete.
            tap(detail, R.id.ll_download);
            idleUntil(() -> detail.findViewById(R.id.ll_look).getVisibility() == View.VISIBLE);
            // The whole file must match, so a resume that skipped or repeated bytes would fail
            // here.
            assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

            tap(detail, R.id.ll_attribute);
            assertEquals("budget.xls", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
            tap(detail, R.id.ll_look);
            // Opening the file is checked only through the view intent that was started: the Excel
            // MIME type for the .xls file, and the downloaded file's path.
            Intent open = shadowOf(d.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("application/vnd.ms-excel", open.getType());
            assertEquals(got.getPath(), open.getData().getPath());

            // the file activity page lists the upload, whose entry shows the file, and the download
            tap(drive, R.id.ll_file_dynamic);
            ListView uploads = drive.findViewById(R.id.lv_dynamic_upload);
            idleUntil(() -> uploads.getChildCount() == 1);
            // The row's top part opens the list of files in that upload entry, and its row 0 leads
            // to the same file's detail.
            uploads.getChildAt(0).findViewById(R.id.rl_top).performClick();
            YunFileDetailListActivity entry = d.next(YunFileDetailListActivity.class);
            shadowOf((ListView) entry.findViewById(R.id.lv_file_list)).performItemClick(0);
            tap(d.next(YunFileDetailActivity.class), R.id.ll_attribute);
            assertEquals("budget.xls", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
            tap(drive, R.id.rl_download);
            // The downloads tab holds exactly the one download made above.
            assertEquals(1, ((ListView) drive.findViewById(R.id.lv_dynamic_download)).getCount());

            // opened from my files, renamed and deleted from its detail's menu
            tap(drive, R.id.ll_my_file);
            idleUntil(() -> loaded(drive));
            // Row 0 is the uploaded file, the only entry in the top folder at this point.
            shadowOf((ListView) drive.findViewById(R.id.lv_my_file)).performItemClick(0);
            YunFileDetailActivity mine = d.next(YunFileDetailActivity.class);
            tap(mine, R.id.ll_more);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_number)).setText("plan");
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // Key 0L is the top folder in the file map. Typing plan yields plan.xls, so the
            // extension is kept on rename.
            idleUntil(() -> loaded(drive) && "plan.xls".equals(d.app.getMyFileMap().get(0L).get(0).getFileName()));
            assertEquals("plan.xls", ((TextView) mine.findViewById(R.id.tv_activity_title)).getText().toString());
            tap(mine, R.id.ll_more);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // Deleting finishes the detail screen, and the top folder's list is left empty.
            idleUntil(mine::isFinishing);
            assertTrue(mine.isFinishing());
            assertTrue(d.app.getMyFileMap().get(0L).isEmpty());
        }
    }

    static TextView stopText(ListView list) {
        // Row 0 must already be laid out, or getChildAt returns null; the loop at 203 waits for
        // exactly that.
        return list.getChildAt(0).findViewById(R.id.tv_stop_upload);
    }

    /** Long-presses the row and taps the entry of the menu it shows; gives the menu's attributes entry. */
    static View operate(ListView list, int row, int entry) {
        // Calls the long-click listener directly, passing row as both position and id. The menu's
        // views are then found under the list's root view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        // Captured before the entry is tapped, so its visibility reflects the menu just shown for
        // this row.
        View attributes = list.getRootView().findViewById(R.id.tv_attribute);
        list.getRootView().findViewById(entry).performClick();
        return attributes;
    }

    /** Hands the result of a screen that finished to the screen that started it, as Android does. */
    static void handBack(Activity finished, Activity starter) {
        // Fails early if the screen did not finish, before a result that was never set could be
        // delivered.
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void popupTap(int id) {
        // Only the newest popup is used, which is the menu the preceding tap opened, whether the
        // add menu or the sort menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /**
     * A folder is created, and a camera picture is uploaded into it. The picture is then renamed,
     * moved up to the top folder, and deleted through edit mode.
     */
    @Test
    public void folderIsMadeAndAFileGoesInRenamedMovedDeleted() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = myFiles(d);
            tap(drive, R.id.img_add);
            popupTap(R.id.rl_create_dir);
            Dialog create = ShadowDialog.getLatestDialog();
            ((TextView) create.findViewById(R.id.et_dialog_number)).setText("plans");
            create.findViewById(R.id.confirm).performClick();
            ListView list = drive.findViewById(R.id.lv_my_file);
            // The adapter count is used because it changes as soon as the data arrives, before
            // layout.
            idleUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals(1, list.getAdapter().getCount());

            // a folder's menu has no attributes (a file's has, below)
            assertEquals(View.GONE, operate(list, 0, R.id.view_gray).getVisibility());

            // into the folder, a picture taken from the picture picker's camera cell goes up
            shadowOf(list).performItemClick(0);
            idleUntil(() -> loaded(drive));
            assertEquals("plans", ((TextView) drive.findViewById(R.id.tv_title)).getText().toString());
            // Installed before the picture picker opens, so the preview screen the camera cell
            // starts can be shot by CameraApp.shoot.
            CameraApp.install();
            tap(drive, R.id.img_add);
            popupTap(R.id.rl_upload);
            tap(drive, R.id.tv_upload_pic);
            YunFilePicSelectActivity pictures = d.next(YunFilePicSelectActivity.class);
            shadowOf((GridView) pictures.findViewById(R.id.gv_picture)).performItemClick(0);
            ChatPhotoPreviewActivity camera = d.next(ChatPhotoPreviewActivity.class);
            // A blank 64 by 48 bitmap stands for the photo; only the name and upload status are
            // checked afterwards.
            CameraApp.shoot(camera, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            // The order matters: the camera's result must reach the picture picker first, so that
            // it finishes and handBack can pass its result to the drive.
            handBack(camera, pictures);
            handBack(pictures, drive);
            MyFileInfo photo = d.app.getMyFileMap().get(MyFileFragment.currentFolderId).get(0);
            assertEquals(1, list.getAdapter().getCount());
            idleUntil(() -> photo.getUploadStatus() == 1);
            assertEquals(1, photo.getUploadStatus());
            assertTrue(photo.getFileName().endsWith(".jpg"));

            // renamed (the extension stays), then moved up to the top folder
            assertEquals(View.VISIBLE, operate(list, 0, R.id.tv_rename).getVisibility());
            Dialog rename = ShadowDialog.getLatestDialog();
            ((TextView) rename.findViewById(R.id.et_name)).setText("minutes");
            rename.findViewById(R.id.tv_yes).performClick();
            idleUntil(() -> loaded(drive));
            assertEquals("minutes.jpg", photo.getFileName());
            operate(list, 0, R.id.tv_move);
            YunFileMoveActivity move = d.next(YunFileMoveActivity.class);
            // The move screen lists one entry, and tv_move_current_dir moves the file to the
            // folder shown there.
            idleUntil(() -> ((ListView) move.findViewById(R.id.lv_move)).getCount() == 1);
            tap(move, R.id.tv_move_current_dir);
            idleUntil(move::isFinishing);
            handBack(move, drive);
            // The file has left plans, so the folder's list is empty.
            assertEquals(0, list.getCount());
            tap(drive, R.id.rl_left);
            // Back at the top folder there are two entries: plans and minutes.jpg.
            idleUntil(() -> loaded(drive) && list.getCount() == 2);
            assertEquals(2, list.getCount());
            // sorted by name, minutes.jpg comes after the folder, and goes
            tap(drive, R.id.img_sort);
            popupTap(R.id.rl_name_sort);
            idleUntil(() -> loaded(drive));
            // chosen in the edit mode's multi-select, and deleted
            tap(drive, R.id.img_add);
            popupTap(R.id.rl_edit);
            shadowOf(getMainLooper()).idle();
            // After sorting by name, row 1 is minutes.jpg, so only the file is selected.
            shadowOf(list).performItemClick(1);
            tap(drive, R.id.iv_del);
            // tv_top confirms the delete, and the list must drop to the folder alone.
            tap(drive, R.id.tv_top);
            idleUntil(() -> loaded(drive) && list.getCount() == 1);
            assertEquals("plans", d.app.getMyFileMap().get(0L).get(0).getFileName());
        }
    }

    /** Without the phone's storage the upload file picker lists nothing, and back leaves it. */
    @Test
    public void withoutStorageTheFilePickerLeavesOnBack() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = myFiles(d);
            // Unmounted only after myFiles, so login and the first load ran with storage present.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            tap(drive, R.id.img_add);
            popupTap(R.id.rl_upload);
            tap(drive, R.id.tv_upload_file);
            YunFileAllSelectActivity picker = d.next(YunFileAllSelectActivity.class);
            assertEquals(0, ((ListView) picker.findViewById(R.id.lv_all_file)).getCount());
            // Both the down and the up event are sent, as a real key press would be.
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(getMainLooper()).idle();
            assertTrue(picker.isFinishing());
        }
    }

    /** Enter in an empty search box only asks for a word; Enter with a word then searches. */
    @Test
    public void enterSearchesAfterAnEmptyBox() throws Exception {
        try (AppDriver d = new AppDriver()) {
            YunFileFragmentActivity drive = drive(d);
            tap(drive, R.id.rl_search);
            YunFileSearchActivity search = d.next(YunFileSearchActivity.class);
            View box = search.findViewById(R.id.et_search_content);
            // Only the key-down event is sent, and it is enough to trigger the empty-box toast
            // and, later, the search.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
            AppDriver.type(search, R.id.et_search_content, "财务");
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            ListView found = search.findViewById(R.id.lv_search);
            idleUntil(() -> found.getChildCount() == 1);
            assertEquals(1, found.getChildCount());
        }
    }
}
