/*
 * Robolectric tests drive StrangeCallsManager against the StandIns servers, which start once for
 * the whole class. Before each test, reflection nulls the SDK's static fields, so every test gets
 * a new manager and database for its own application. Two tests change the saved "device_id"
 * setting to act as a second device, which is how one number comes to carry two marks. The last
 * test closes the servers and then starts them again, checking that a mark made while they were
 * down reaches the service later.
 */
package com.zentezo.strangecallssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melbevex.gx.ipioffice.util.MarkNumberUtil;
import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.CheckNeedUpdateController;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.db.LocalStrangerDatabase;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.StandIns;

/** The SDK against its service stand-in, over HTTPS as the app speaks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrangeCallsManagerTest {
    /**
     * Static because the servers outlive single tests; the last test replaces it with a new
     * instance, so stopServers closes whichever one is current.
     */
    private static StandIns standIns;
    private Context context;
    private StrangeCallsManager manager;

    @BeforeClass
    public static void startServers() throws Exception {
        standIns = StandIns.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        standIns.close();
    }

    /** The SDK's singletons outlive a test's application; each test starts it afresh. */
    @Before
    public void initSdk() throws Exception {
        clear(StrangeCallsManager.class, "instance");
        clear(LocalStrangerDatabase.class, "instance");
        clear(LocalStrangerDatabase.class, "dbPath");
        context = RuntimeEnvironment.getApplication();
        StrangeCallsManager.init(context);
        manager = StrangeCallsManager.getInstance();
    }

    /**
     * Works only on a static field declared by that exact class: getDeclaredField does not search
     * superclasses, and setting an instance field with a null target throws NullPointerException.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void markedNumberComesBackWithLabelAndCountUntilCancelled() {
        StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(context);
        // Kept so that the device identity can be put back after acting as another device.
        String thisDevice = AppUtil.getAndSaveDevice_id(context);
        // The mark is read back under the bare digits 13900001234, so the formatted "+86
        // 139-0000-1234" must be stored in that normalised form.
        assertTrue(manager.uploadMark("+86 139-0000-1234", "广告推销"));
        assertEquals("广告推销", MarkNumberUtil.getMarkText("13900001234"));

        // A second device marking the same number is expected to raise markTotal to 2, not to
        // overwrite the first mark.
        setting.putString("device_id", "another-device");
        assertTrue(manager.uploadMark("13900001234", "广告推销"));
        MarkNumber net = manager.QueryNumberFromNet("13900001234");
        assertEquals("广告推销", net.markContent);
        assertEquals(2, net.markTotal);
        assertEquals(MarkNumber.USER_MARK, net.type);

        // Still acting as "another-device", this cancel removes only that device's mark, so the
        // count goes from 2 to 1.
        assertTrue(manager.cancelMark("13900001234"));
        assertEquals(1, manager.QueryNumberFromNet("13900001234").markTotal);
        setting.putString("device_id", thisDevice);
        // Back as this device, cancelling by the formatted number clears the local record: the
        // text becomes "" and the lookup returns null.
        assertTrue(manager.cancelMark("+86 139-0000-1234"));
        assertEquals("", MarkNumberUtil.getMarkText("13900001234"));
        assertNull(MarkNumberUtil.queryMarkNumber("13900001234"));
    }

    @Test
    public void updateBringsTheServiceMarkListUntilItIsCurrent() {
        StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(context);
        String thisDevice = AppUtil.getAndSaveDevice_id(context);
        // The mark goes in under another identity, so this device has no local copy of it and an
        // update is needed.
        setting.putString("device_id", "another-device");
        assertTrue(new MarkNumberController(context).markNumber("075588886666", "快递送餐"));
        setting.putString("device_id", thisDevice);

        assertTrue(manager.isNeedUpdate());
        // Nothing is awaited here: startUpdate must finish before it returns for the next
        // assertion to hold.
        manager.startUpdate();
        assertFalse(manager.isNeedUpdate());
        // The dashed "0755-8888-6666" must find the entry that the service holds as 075588886666.
        MarkNumber offline = manager.QueryNumberFromLocal("0755-8888-6666", false);
        assertEquals("快递送餐", offline.markContent);
        assertEquals(1, offline.markTotal);
        assertFalse(new CheckNeedUpdateController(context).checkNeetUpdate());
    }

    @Test
    public void markMadeWhileTheServiceIsDownIsKeptAndSentAtTheNextStart() throws Exception {
        standIns.close();
        // Upload fails with the servers closed, yet the mark is still kept locally.
        assertFalse(manager.uploadMark("13700005678", "诈骗电话"));
        assertEquals("诈骗电话", MarkNumberUtil.getMarkText("13700005678"));

        standIns = StandIns.start();
        clear(StrangeCallsManager.class, "instance");
        StrangeCallsManager.init(context);
        MarkNumber net = null;
        for (int i = 0; i < 50 && net == null; i++) {
            Thread.sleep(100);
            net = StrangeCallsManager.getInstance().QueryNumberFromNet("13700005678");
        }
        assertEquals("诈骗电话", net.markContent);
        // The count is 1 because only this one upload reached the service.
        assertEquals(1, net.markTotal);
    }
}
