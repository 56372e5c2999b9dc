/*
 * Drives the desktop's side panel in Robolectric. desktopFor registers a user, creates a baby and
 * returns the DesktopActivity once its start-up sync has reported. openPanel clicks the title's
 * left button, and frame advances the main looper one second and draws the window, which is what
 * moves the slide. The tests read the SlidingPanelLayout's state and the baby page's scroll,
 * follow started activities, and check edits and log-out against the local database, UserPrefs and
 * the server through the old access token.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.babysprout.api.SyncCallback;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.ChangePasswdActivity;
import com.obremex.babysprout.ui.CreateBabyActivity;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.FeedbackActivity;
import com.obremex.babysprout.ui.LoginBBTActivity;
import com.obremex.babysprout.ui.base.SlidingPanelLayout;
import com.obremex.babysprout.util.UserPrefs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {
    @Before
    public void setUp() throws Exception {
        // Singletons are rebuilt for each test; each test also uses a new login, so earlier
        // accounts and babies do not leak in.
        Harness.reset();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leftTitleButtonOpensThePanelWithNameAndSummaryAndItsEntriesLead() throws Exception {
        DesktopActivity desktop = desktopFor(Harness.newLogin(), "豆豆");
        SlidingPanelLayout container = openPanel(desktop);
        // 1 is the state the layout reports with the panel open, and 0 is checked below after it
        // closes.
        assertEquals(1, container.getScreenState());
        assertTrue(container.getChildAt(1).getScrollX() < 0); // the baby page slid aside, the panel shows
        Bitmap screen = frame(desktop);
        // NATIVE graphics mode makes draw() produce real pixels; the pixel 4 px from the left,
        // halfway down, must have exactly this ARGB value.
        assertEquals(0xFF37474F, screen.getPixel(4, screen.getHeight() / 2));
        assertEquals("豆豆", text(desktop, R.id.info_name));
        assertEquals(AgeCalculator.buildShortSummary(), text(desktop, R.id.info_summary));

        // Each check takes the next started activity off the queue, so the feedback check sees
        // only the start caused by its own click.
        Harness.click(desktop, R.id.info_change_passwd);
        assertEquals(ChangePasswdActivity.class.getName(), shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());
        Harness.click(desktop, R.id.info_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());
        Harness.click(desktop, R.id.info_baby_page);
        // The slide back advances only when the window is drawn, so a frame comes before the state
        // checks.
        frame(desktop);
        assertEquals(0, container.getScreenState());
        assertEquals(0, container.getChildAt(1).getScrollX()); // the baby page is back in place
    }

    @Test
    public void theOpenPanelIsDraggedShutByTheStripOfThePage() throws Exception {
        DesktopActivity desktop = desktopFor(Harness.newLogin(), "豆豆");
        SlidingPanelLayout container = openPanel(desktop);
        int[] at = new int[2];
        container.getLocationInWindow(at);
        // The drag starts 10 px inside the container's right edge, on the strip the slid page
        // still shows, a quarter of the way down, in window coordinates.
        float right = at[0] + container.getWidth() - 10, y = at[1] + container.getHeight() / 4f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // x moves from that start to half its value, then to 10 px inside the left edge, where the
        // finger lifts.
        float[] xs = {right, right / 2, at[0] + 10, at[0] + 10};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Events are 100 ms apart and share one down time, forming one gesture; sending them
            // through the activity lets the window route them as real touches.
            desktop.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, actions[i], xs[i], y, 0));
        }
        frame(desktop);
        assertEquals(0, container.getScreenState());
        assertEquals(0, container.getChildAt(1).getScrollX());
    }

    @Test
    public void editBabyFromThePanelUpdatesDbServerAndThePanel() throws Exception {
        DesktopActivity desktop = desktopFor(Harness.newLogin(), "豆豆");
        // a local copy is only written when newer than the stored one (whole seconds)
        long created = System.currentTimeMillis() / 1000;
        // Waits until the clock enters the next whole second, so the edited copy's time is
        // strictly greater than the creation's.
        Harness.waitFor(() -> System.currentTimeMillis() / 1000 > created);
        openPanel(desktop);
        Harness.click(desktop, R.id.info_edit_baby);
        IntentForResult edit = shadowOf(desktop).getNextStartedActivityForResult();
        // 1 is the request code the panel's edit entry uses; the result is later handed back with
        // the same intent.
        assertEquals(1, edit.requestCode);
        // The form is built from the very intent the desktop started, so it opens on the current
        // baby's data.
        CreateBabyActivity form = Robolectric.buildActivity(CreateBabyActivity.class, edit.intent).setup().get();
        EditText nick = form.findViewById(R.id.et_nick);
        assertEquals("豆豆", nick.getText().toString());
        nick.setText("小豆");
        Harness.click(form, R.id.btn_create);
        // A finishing form means the save was accepted.
        assertTrue(form.isFinishing());
        // Robolectric does not pass the form's result on by itself, so it is delivered to the
        // desktop here, with null data.
        shadowOf(desktop).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);

        assertEquals("小豆", text(desktop, R.id.info_name));
        assertEquals("小豆", BabyDbManager.getInstance().getCurrentBaby().getNickName());
        // Read now, for the server check below.
        String token = UserPrefs.getInstance().getAccessToken(), secret = UserPrefs.getInstance().getTokenSecret();
        // Polls BabyTest.babiesOnServer with this account's credentials until the new nickName
        // appears, showing the edit also reached the server.
        Harness.waitFor(() -> BabyTest.babiesOnServer(token, secret).contains("\"nickName\":\"小豆\""));
    }

    @Test
    public void logOutEndsOnLoginWithNoTokenAndTheNextUserSeesTheirOwnBaby() throws Exception {
        String other = Harness.newLogin();
        Harness.registerAndLogin(other, "secret2");
        // A second account with its own baby, born 90 days ago, for the log-in after log-out.
        Harness.createBaby("乐乐", "GIRL", Harness.daysAgo(90), 600, 6000);
        BabyDataManager.setCurrentBaby(null); // as after a restart: the baby is looked up for the next user
        DesktopActivity desktop = desktopFor(Harness.newLogin(), "豆豆");
        UserPrefs prefs = UserPrefs.getInstance();
        // The first user's credentials, kept to show below that the server rejects them after
        // log-out.
        String token = prefs.getAccessToken(), secret = prefs.getTokenSecret();

        openPanel(desktop);
        Harness.click(desktop, R.id.info_logout);
        // Log-out finishes the desktop and starts the login screen, which follow then builds.
        assertTrue(desktop.isFinishing());
        LoginBBTActivity login = Harness.follow(desktop);
        // The concatenation is "" only when all three are empty strings; a null would show up as
        // "null".
        assertEquals("", prefs.getAccessToken() + prefs.getTokenSecret() + prefs.getUserId());
        assertNull(BabyDataManager.getCurrentBaby());
        // Waits until a request with the old token is answered with HTTP 401.
        Harness.waitFor(() -> BabyTest.babiesOnServer(token, secret).equals("HTTP 401"));

        ((EditText) login.findViewById(R.id.login)).setText(other);
        ((EditText) login.findViewById(R.id.passwd)).setText("secret2");
        Harness.click(login, R.id.btn_login);
        DesktopActivity next = Harness.follow(login);
        Harness.waitFor(() -> next.findViewById(R.id.general_info) != null);
        // The actual text is the assertion message, so a failure shows what the second user saw;
        // it must name their baby 乐乐, not 豆豆.
        assertTrue(text(next, R.id.general_info), text(next, R.id.general_info).startsWith("我是乐乐"));
    }

    /** The desktop of a new user with a baby born 200 days ago, once its start-up sync is over. */
    private static DesktopActivity desktopFor(String login, String nick) {
        Harness.registerAndLogin(login, "secret1");
        // Born 200 days ago, 65.0 cm and 7400 g.
        Harness.createBaby(nick, "BOY", Harness.daysAgo(200), 650, 7400);
        AtomicBoolean synced = new AtomicBoolean();
        // Registered before the activity is built so the start-up sync's outcome is not missed;
        // failure also counts, because the tests only need the sync to be over.
        SyncManager.getInstance().addListener(new SyncCallback() {
            public void onStart() {
            }

            public void onSuccess() {
                synced.set(true);
            }

            public void onFailure() {
                synced.set(true);
            }
        });
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        // Also waits for the title button to exist before openPanel clicks it.
        Harness.waitFor(() -> synced.get() && desktop.findViewById(R.id.btn_title_left) != null);
        return desktop;
    }

    /** Clicks the title's left button once the desktop's opening slide is over; the panel slides open. */
    private static SlidingPanelLayout openPanel(DesktopActivity desktop) {
        // A second and a draw for the opening slide, then the click, then another frame so the
        // panel finishes sliding open.
        frame(desktop);
        Harness.click(desktop, R.id.btn_title_left);
        frame(desktop);
        // The layout is the content view's first child; its child 1 is the baby page whose scroll
        // the tests check.
        return (SlidingPanelLayout) ((ViewGroup) desktop.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A second passes and the screen is drawn once (Robolectric draws nothing itself; the slide moves when drawn). */
    private static Bitmap frame(Activity activity) {
        // Advances the main looper's clock one second, letting timed animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view; drawing into it also drives views that move only
        // when drawn.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
