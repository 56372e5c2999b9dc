/*
 * Checks that records reach the server and that sync merges data both ways, driving the app
 * through its API classes, SyncManager and the launcher. Requests the test makes itself go through
 * call(), which signs them with the logged-in account's token and secret, as another device would.
 * onServer() reads back a field of a weight record as the server holds it. In setUp each test
 * registers a SyncCallback that appends start, success or failure to heard, and the tests then
 * expect exactly one start followed by one outcome. Failures are forced by changing
 * http.proxyPort, and the old port is restored in finally blocks.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obremex.babysprout.api.CreateRecord;
import com.obremex.babysprout.api.SyncCallback;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.api.UpdateRecord;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.WelcomeActivity;
import com.obremex.babysprout.util.CryptoUtil;
import com.obremex.babysprout.util.UserPrefs;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final int WEIGHT = DataType.WEIGHT.getValue();
    /**
     * A thread-safe list, because the sync callbacks may append while the test thread polls its
     * size in waitFor.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        // Registered after login, so every sync in the tests reports to this list.
        SyncManager.getInstance().addListener(new SyncCallback() {
            public void onStart() { heard.add("start"); }
            public void onSuccess() { heard.add("success"); }
            public void onFailure() { heard.add("failure"); }
        });
    }

    @Test
    public void recordsSentByTheApiClassesLandOnTheServer() throws Exception {
        Harness.createBaby("Dou", "GIRL", Harness.daysAgo(100), 500, 3200);
        int baby = BabyDataManager.getCurrentBabyId();
        // Record times are whole int values here; the same int is later matched as text against
        // the server's recordTime.
        int time = (int) Harness.daysAgo(1);
        BabyDataInput in = new BabyDataInput();
        in.babyId = String.valueOf(baby);
        in.recordTime = String.valueOf(time);
        in.type = "WEIGHT";
        in.xeight = "5600";
        in.status = "NORMAL";
        in.comment = "";
        // The test polls the server instead of asserting right away, so it does not depend on when
        // execute() finishes.
        new CreateRecord(false).createRecord(in).execute();
        Harness.waitFor(() -> "5600".equals(onServer(baby, time, "xeight")));
        in.xeight = "5750";
        new UpdateRecord(false).updateRecord(in).execute();
        Harness.waitFor(() -> "5750".equals(onServer(baby, time, "xeight")));
        // Deletion is sent as a status update, so the record stays on the server and onServer can
        // still find it with status DELETED.
        in.status = "DELETED";
        new UpdateRecord(false).updateRecord(in).execute();
        Harness.waitFor(() -> "DELETED".equals(onServer(baby, time, "status")));
    }

    @Test
    public void syncMergesOtherDeviceDataUploadsLocalChangesAndReportsFailure() throws Exception {
        // another device of the same account adds a baby and two records
        int baby = new JSONObject(call("POST", "/baby", "nick=Mimi&gender=GIRL&birth="
                + Harness.daysAgo(90) + "&height=490&weight=3100")).getInt("babyId");
        int t1 = (int) Harness.daysAgo(20), t2 = (int) Harness.daysAgo(10), t3 = (int) Harness.daysAgo(2);
        call("POST", "/baby/" + baby + "/data", "record=" + t1 + "&type=WEIGHT&xeight=4500&status=NORMAL&comment=");
        call("POST", "/baby/" + baby + "/data", "record=" + t2 + "&type=HEIGHT&xeight=560&status=NORMAL&comment=");
        // The first sync has to pull the remote baby and make it current, and it has to pull both
        // records.
        sync("success");
        assertEquals("Mimi", BabyDataManager.getCurrentBaby().getNickName());
        assertEquals(4500, BabyDataManager.getRecordByTime(t1, WEIGHT).getXeight());
        assertEquals(560, BabyDataManager.getRecordByTime(t2, DataType.HEIGHT.getValue()).getXeight());

        // offline: a new record, and a change to t1 newer than the server's copy
        BabyData fresh = new BabyData();
        fresh.setType(WEIGHT);
        fresh.setRecordTime(t3);
        fresh.setXeight(5200);
        fresh.setIsNew(1);
        BabyDataManager.saveRecord(fresh);
        BabyData changed = BabyDataManager.getRecordByTime(t1, WEIGHT);
        changed.setXeight(4600);
        // Raising the update time by one second makes the local copy strictly later than the one
        // that was merged, so sync sends 4600 instead of keeping the server's 4500.
        changed.setUpdateTime(changed.getUpdateTime() + 1);
        BabyDataManager.saveRecord(changed);
        sync("success");
        assertEquals("5200", onServer(baby, t3, "xeight"));
        assertEquals("4600", onServer(baby, t1, "xeight"));
        assertTrue(BabyDbManager.getInstance().getNewBabyData().isEmpty());

        String port = System.getProperty("http.proxyPort");
        // A free port is taken and released when the try block ends, so pointing the proxy at it
        // makes connections fail and the sync must report failure.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            sync("failure");
        } finally {
            // Restored even if the assertion fails, so later requests reach the server again.
            System.setProperty("http.proxyPort", port);
        }

        // a token answer the app cannot read fails the sync and keeps the stored token
        HttpServer unreadable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and the two-byte body "{}", which matches the
        // declared length but is not a token the app can use.
        unreadable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        unreadable.start();
        String token = UserPrefs.getInstance().getAccessToken();
        System.setProperty("http.proxyPort", String.valueOf(unreadable.getAddress().getPort()));
        try {
            heard.clear();
            SyncManager.getInstance().refreshAndSync();
            Harness.waitFor(() -> heard.size() == 2);
            assertEquals(List.of("start", "failure"), heard);
        } finally {
            System.setProperty("http.proxyPort", port);
            unreadable.stop(0);
        }
        assertEquals(token, UserPrefs.getInstance().getAccessToken());
    }

    @Test
    public void openingTheAppRefreshesTheTokenThenSyncs() throws Exception {
        Harness.createBaby("Dou", "BOY", Harness.daysAgo(200), 520, 3400);
        int baby = BabyDataManager.getCurrentBabyId(), time = (int) Harness.daysAgo(3);
        // The server gets a weight the app lacks, for the baby the app itself created, so the
        // startup sync has something to bring in.
        call("POST", "/baby/" + baby + "/data", "record=" + time + "&type=WEIGHT&xeight=7100&status=NORMAL");
        String oldToken = UserPrefs.getInstance().getAccessToken();
        // Building the launcher activity is enough to start the refresh and the sync; the test
        // never calls SyncManager itself.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Harness.waitFor(() -> heard.size() == 2);
        assertEquals(List.of("start", "success"), heard);
        assertNotEquals(oldToken, UserPrefs.getInstance().getAccessToken());
        assertEquals(7100, BabyDataManager.getRecordByTime(time, WEIGHT).getXeight());
        // A one-element array lets the lambda keep the started intent, because locals captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        Harness.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(DesktopActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Clears earlier events first, then waits for exactly two and requires them to be start
     * followed by the given outcome.
     */
    private void sync(String outcome) {
        heard.clear();
        SyncManager.getInstance().requestSync();
        Harness.waitFor(() -> heard.size() == 2);
        assertEquals(List.of("start", outcome), heard);
    }

    /** A field of a record as the server holds it (null when absent). */
    private static String onServer(int baby, int time, String field) {
        try {
            JSONArray records = new JSONArray(call("GET", "/baby/" + baby + "/data", null));
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                if (r.getString("recordTime").equals(String.valueOf(time)) && r.getString("type").equals("WEIGHT")) {
                    return r.getString(field);
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so that the method can be called inside waitFor lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A call straight to the stand-in, signed with the account's token as another device would. */
    private static String call(String method, String path, String form) throws Exception {
        // The tests above change http.proxyPort to break or replace the server, so requests to
        // this host go through that proxy.
        String url = "http://api.growth-log.example" + path;
        // Whole seconds since the epoch; the same value is put in the header and signed, so the
        // two agree.
        int now = (int) (System.currentTimeMillis() / 1000);
        UserPrefs prefs = UserPrefs.getInstance();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The signature covers the URL and the timestamp, made with the stored token secret and
        // sent with the access token.
        c.setRequestProperty("Authorization", CryptoUtil.buildAuthorization(prefs.getAccessToken(), now,
                CryptoUtil.signWithBase64Key(prefs.getTokenSecret(), url, String.valueOf(now))));
        // GET calls pass null and send no body.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, so a refused or rejected request fails the test here and not as
        // a parse error.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
