package com.melbevex.gx.ipioffice;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.activity.GuideActivty;
import com.melbevex.gx.ipioffice.activity.SelectEntActivity;
import com.melbevex.gx.ipioffice.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.PhoneProvider;
import standin.StandIns;

/**
 * The README's start command (not a test: surefire runs only *Test classes). main() starts the
 * stand-in servers and runs the app under Robolectric as Android starts it: the manifest's
 * MainApplication, then SplashActivity, following the screens the app starts itself. It taps
 * through the first-run guide and, given a mobile number and password (system properties
 * start.mobile and start.password), logs in, picks the first enterprise when there are several,
 * and visits the four tabs of the main screen. Each screen it reaches is drawn to
 * target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final File SCREENS = new File("target/screens");

    private Application app;
    private int shots;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String mobile = System.getProperty("start.mobile", ""), password = System.getProperty("start.password", "");
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        try (StandIns standIns = StandIns.start()) {
            // the phone starts the app once the servers are up
            app = RuntimeEnvironment.getApplication();
            PhoneProvider.register();
            // an uncaught exception ends this run with its trace: the app's handler would post it
            // and end the JVM
            Thread.setDefaultUncaughtExceptionHandler(null);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));

            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shoot(screen, "splash");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            screen = next();
            if (screen instanceof GuideActivty) {
                ViewPager pager = screen.findViewById(R.id.viewPager);
                for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    shoot(screen, "guide-" + (page + 1));
                }
                pager.findViewById(R.id.rl_main).performClick();
                screen = next();
            }
            shoot(screen, "login");
            if (mobile.isEmpty()) {
                System.out.println("No mobile given (-Dstart.mobile=... -Dstart.password=...): stopping at the login screen.");
                return;
            }
            ((TextView) screen.findViewById(R.id.et_mobile)).setText(mobile);
            ((TextView) screen.findViewById(R.id.et_password)).setText(password);
            shoot(screen, "login-filled");
            screen.findViewById(R.id.tv_login).performClick();
            screen = next();
            if (screen == null) {
                System.out.println("Still on the login screen: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            if (screen instanceof SelectEntActivity) {
                shoot(screen, "select-enterprise");
                shadowOf((ListView) screen.findViewById(R.id.lv_ent)).performItemClick(0);
                screen = next();
            }
            // the main screen brings its first tab, each tab's bar the next one
            Activity tab = next();
            int[] tabIds = {R.id.rl_tab_contact, R.id.rl_tab_work, R.id.rl_tab_me};
            String[] names = {"main-messages", "main-contacts", "main-work", "main-me"};
            for (int i = 0; tab != null; i++) {
                shoot(tab, names[i]);
                if (i == tabIds.length) {
                    break;
                }
                tab.findViewById(tabIds[i]).performClick();
                tab = next();
            }
        }
    }

    /** The screen the app starts next, created as Android creates it; null when none comes in 20 s. */
    private Activity next() throws Exception {
        for (int i = 0; i < 800 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Draws the screen's window into target/screens/NN-name.png. */
    private void shoot(Activity screen, String name) throws Exception {
        shadowOf(getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + ": " + file);
    }
}
