/*
 * Prepares each Robolectric test of the app. server() starts one StandInServer per JVM and points
 * the HTTP proxy properties at it. reset() drops the app's cached singletons so they rebuild
 * against the new test application, and the account, baby and date helpers drive the app's own api
 * classes against that server. Asynchronous answers come back through Result handlers on the main
 * looper, so every wait goes through waitFor, which keeps advancing that looper while background
 * threads run in real time. The reflective get and set reach private static fields by name and
 * fail with NoSuchFieldException if a field is renamed.
 */
package com.obremex.babysprout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.obremex.babysprout.api.CreateBaby;
import com.obremex.babysprout.api.Login;
import com.obremex.babysprout.api.Register;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.db.BabyDraft;
import com.obremex.babysprout.util.UserPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Shared set-up for the tests: the server stand-in on loopback, fresh app singletons, accounts. */
public final class Harness {
    /**
     * Counted per class loader, so two loaders can hand out the same number; newLogin adds
     * nanoTime to keep logins distinct on the one shared server.
     */
    private static int accounts;

    /**
     * The stand-in, started once per JVM and reached through the proxy setting. Test classes with
     * other Robolectric settings run in other class loaders, so the one server is kept in the
     * system properties and called by reflection.
     */
    private static synchronized Object server() throws Exception {
        // Unlike static fields, system properties are shared by every class loader in the JVM, so
        // this is the one place all test classes can find the running server.
        Object server = System.getProperties().get("standin.server");
        if (server == null) {
            // Port 0 is passed in, and the real port is read back with port() below.
            server = StandInServer.start(0);
            System.getProperties().put("standin.server", server);
            // Set only when the server starts, so later calls leave the proxy as it is; HTTP
            // clients that honour these standard properties then reach the server over loopback.
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The cast holds here because the object was just created by this loader's
            // StandInServer class.
            System.setProperty("http.proxyPort", String.valueOf(((StandInServer) server).port()));
        }
        return server;
    }

    /** The last verification code the stand-in "mailed" to this login. */
    public static String lastCode(String login) throws Exception {
        Object server = server();
        // Reflection is needed because an object created under another class loader would fail a
        // cast to this loader's StandInServer.
        return (String) server.getClass().getMethod("lastCode", String.class).invoke(server, login);
    }

    /** The version and file the update server offers. */
    public static void setRelease(int versionCode, String versionName, byte[] apk, String... changes) throws Exception {
        Object server = server();
        // The changes varargs arrive as one String[] and are passed as a single argument, matching
        // the String[].class parameter.
        server.getClass().getMethod("setRelease", int.class, String.class, byte[].class, String[].class)
                .invoke(server, versionCode, versionName, apk, changes);
    }

    /** Robolectric gives each test a new application; the app's singletons must follow it. */
    public static void reset() throws Exception {
        // Called first so that the proxy properties exist before any rebuilt singleton makes a
        // request.
        server();
        set(UserPrefs.class, "instance", null);
        set(BabyDbManager.class, "instance", null);
        set(BabyDataManager.class, "dbManager", BabyDbManager.getInstance());
        set(BabyDataManager.class, "currentBaby", null);
        ((List<?>) get(BabyDataManager.class, "listeners")).clear();
        // By now the listener list has been emptied in place rather than replaced. dbManager holds
        // a new BabyDbManager, which exists only because its instance field was nulled first.
        BabyDataManager.clearCache();
        set(com.obremex.babysprout.api.SyncManager.class, "instance", null);
        set(com.obremex.babysprout.chart.ChartListFragment.class, "hintEnabled", true);
    }

    public static String newLogin() {
        return "user" + (++accounts) + "_" + System.nanoTime() + "@example.com";
    }

    /** Collects what an api call reports to its handler. */
    public static class Result extends Handler {
        /**
         * Null until the first message arrives, which await takes as "not answered yet"; a later
         * message overwrites both fields.
         */
        public volatile Integer what;
        public volatile Object obj;

        public Result() {
            // Bound to the main looper, so handleMessage runs only when that looper is idled, as
            // waitFor does.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            what = message.what;
            obj = message.obj;
        }

        public int await() {
            waitFor(() -> what != null);
            // Unboxes the first reported code, or throws the timeout AssertionError after 15
            // seconds.
            return what;
        }
    }

    /** Registers and logs in through the app's own api classes; the token lands in UserPrefs. */
    public static void registerAndLogin(String login, String password) {
        Result registered = new Result();
        new Register(registered).register(login, password).execute();
        // The code treats 1 from Register and 0 from Login as success; any other code fails with
        // the message object in the error text.
        if (registered.await() != 1) {
            throw new AssertionError("register: " + registered.obj);
        }
        Result loggedIn = new Result();
        new Login(loggedIn).login(login, password).execute();
        if (loggedIn.await() != 0) {
            throw new AssertionError("login: " + loggedIn.obj);
        }
    }

    /** Creates a baby on the server and in the local DB through api/CreateBaby (blocking). */
    public static void createBaby(String nick, String gender, long birth, int heightTenths, int weightGrams) {
        BabyDraft draft = new BabyDraft();
        draft.nickName = nick;
        draft.gender = gender;
        draft.birth = String.valueOf(birth);
        draft.initHeight = String.valueOf(heightTenths);
        draft.initWeight = String.valueOf(weightGrams);
        // Values are sent as decimal strings: birth in epoch seconds, height in tenths and weight
        // in grams, e.g. 650 and 7400.
        new CreateBaby().createBaby(draft).execute();
    }

    public static long daysAgo(int days) {
        // Epoch seconds; the long literal keeps days * 86400 from overflowing int. Example:
        // daysAgo(200) is now minus 17,280,000 seconds.
        return System.currentTimeMillis() / 1000 - days * 86400L;
    }

    /** Noon, local time, the given number of days ago. */
    public static Calendar noon(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls months and years over, and a negative argument gives a future day,
        // e.g. noon(-1) is tomorrow at 12:00.
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Clearing the milliseconds makes two calls for the same day return the same instant, so
        // times compare exactly after dividing by 1000.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Runs the main looper until the condition holds (background threads are real). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time: 15 seconds, however far the looper's clock is advanced.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the main looper's clock 50 ms so posted and delayed messages run,
            // then sleeps 20 ms of real time so background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, built and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call follows a different start; the
        // one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The unchecked cast trusts the caller's T to match the started component.
        Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // With a null receiver, only static fields work here.
        return f.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // setAccessible lets this overwrite private static fields; a static final field would
        // still throw.
        f.set(null, value);
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private Harness() {
    }
}
