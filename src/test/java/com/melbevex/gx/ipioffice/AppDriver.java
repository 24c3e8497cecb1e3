package com.melbevex.gx.ipioffice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.activity.LoginActivity;
import com.melbevex.gx.ipioffice.activity.MainActivity;
import com.melbevex.gx.ipioffice.activity.MsgMainActivity;
import com.melbevex.gx.ipioffice.activity.SelectEntActivity;
import com.melbevex.gx.ipioffice.activity.SplashActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.WorkCircleRemindPoller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PhoneProvider;
import standin.StandIns;

/**
 * Drives the app as its user does, for the tests of the jobs: the stand-in servers, the manifest's
 * MainApplication of a new install with the phone's contacts, call-log and SMS providers, the start path (splash, login, the enterprise picker, the main
 * screen) and the screens the app opens itself. close() destroys the screens it opened, logs out
 * and stops the stand-ins.
 */
public final class AppDriver implements AutoCloseable {
    /** The stand-in's accounts: BOTH logs in to enterprises 1001 and 1002 (123456), ONE to 1001 (abc123). */
    public static final String BOTH = "13800000001", ONE = "13800000002";
    /** The default uncaught-exception handler MainApplication installed. */
    public static Thread.UncaughtExceptionHandler installedHandler;

    public final StandIns standIns;
    public final MainApplication app;
    /**
     * The screens opened, destroyed at the end as Android destroys finished screens: the code
     * countdowns of the login and password screens go on posting to them for two minutes.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The services the app started (Robolectric only records a startService), run as Android runs them. */
    private final List<ServiceController<?>> services = new ArrayList<>();

    public AppDriver() throws Exception {
        StandIns started = null;
        for (int tries = 0; started == null; tries++) {
            try {
                started = StandIns.start();
            } catch (BindException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        standIns = started;
        app = newInstall();
        PhoneProvider.register();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The manifest's MainApplication of a new install, created as Android creates it (with
     * LazyApplication; the database helper and the IM manager are the process's, so they start
     * afresh: the IM heartbeat of an earlier test's manager would otherwise fire at any point of the
     * login, not 20 s after the start; so does the work tab's poller, which would check the mailbox
     * with the earlier session when its five minutes' sleep ends). The handler it installs ends the
     * process after an uncaught exception: the tests' JVM goes on instead.
     */
    public static MainApplication newInstall() throws ReflectiveOperationException {
        WorkCircleRemindPoller.getInstance().setStopped(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(WorkCircleRemindPoller.class.getName())) {
                thread.interrupt();
            }
        }
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Constructor<WebSocketManager> manager = WebSocketManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        Field instance = WebSocketManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager.newInstance());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        installedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        return app;
    }

    @Override
    public void close() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        WebSocketManager.getInstance().logout();
        WorkCircleRemindPoller.getInstance().setStopped(true);
        ServerSession.stopSession();
        standIns.close();
    }

    /**
     * The app ended (swiped away): its screens and services are destroyed as Android destroys them. The
     * process's singletons are kept: a new WebSocketManager would leave the old one's heartbeat reconnecting.
     */
    public void endApp() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** Runs the main looper until done, up to 30 s: a reconnect that the IM heartbeat started may hold the TCP connect for 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Creates the screen as Android does. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Ends a screen that finished itself as Android then ends it (pause, stop, destroy). */
    public void leave(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                screens.remove(controller);
                controller.pause().stop().destroy();
                return;
            }
        }
    }

    /** Waits for the screen the app starts next, checks that it is the one expected and creates it as Android does. */
    public <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Creates and starts each service the app has asked to start since the last call. */
    @SuppressWarnings("unchecked")
    public void startServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
        }
    }

    /** Waits until the main screen's session is online (the IM server connected), as it ends each login. */
    public void online() throws InterruptedException {
        idleUntil(() -> app.getCurrStatus() == 1);
        assertEquals(1, app.getCurrStatus());
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The splash of an install past its first-run guide, to the login screen. */
    public LoginActivity splashToLogin() throws InterruptedException {
        app.getSharedPreferences("config", 0).edit().putBoolean("firstUsed", false).commit();
        open(SplashActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(LoginActivity.class);
    }

    public static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        tap(login, R.id.tv_login);
    }

    /**
     * The start path: splash, login with the mobile and password, the enterprise picker's row
     * (when the account has several), the main screen online; gives the messages tab it opens.
     */
    public MsgMainActivity logIn(String mobile, String password, int enterpriseRow) throws Exception {
        logIn(splashToLogin(), mobile, password);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        if (SelectEntActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf((ListView) next(SelectEntActivity.class).findViewById(R.id.lv_ent)).performItemClick(enterpriseRow);
        }
        next(MainActivity.class);
        startServices();
        online();
        return next(MsgMainActivity.class);
    }

    /** Taps a tab of the main screen's tab bar (R.id.rl_tab_msg, _contact, _work, _me) and gives the tab's screen. */
    public <T extends Activity> T tab(Activity current, int tabId, Class<T> screen) throws InterruptedException {
        tap(current, tabId);
        return next(screen);
    }
}
