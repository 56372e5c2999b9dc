/*
 * Exercises the desktop's record features end to end in Robolectric. Each test starts with a new
 * user and a baby born 100 days ago, then opens DesktopActivity, usually after its start-up sync
 * has ended. It works through the title buttons, pickers, list rows, dialogs and the chart, while
 * seed and onServer use the app's own CreateRecord and FetchRecords against the server. The static
 * desktop field is shared with the KeyInjection shadow, so the Back key the app injects after a
 * save reaches the desktop built last. Checks compare the screen with listing()'s expected rows,
 * with BabyDataManager and BabyDbManager, and with the server's JSON through serverHas, which
 * polls.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.a.n;
import com.github.mikephil.charting.charts.LineChart;
import com.obremex.babysprout.api.CreateRecord;
import com.obremex.babysprout.api.FetchRecords;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.bt.BluetoothHelper;
import com.obremex.babysprout.chart.BabyFragment;
import com.obremex.babysprout.chart.ChartListFragment;
import com.obremex.babysprout.chart.DataListFragment;
import com.obremex.babysprout.chart.RecordListFragment;
import com.obremex.babysprout.chart.GrowthChartFragment;
import com.obremex.babysprout.chart.NewDataFragment;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.DesktopActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The desktop's record jobs, run through the app's own fragments, views, dialogs and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordsTest.KeyInjection.class)
public class RecordsTest {
    /**
     * Static because the shadow reads it; each test reassigns it when it builds a desktop.
     */
    private static DesktopActivity desktop;

    /** Plays the device's input injection: a key the app injects (its Back after a save) reaches the desktop. */
    @Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
    public static class KeyInjection extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // Dispatched later on the main looper rather than inside the call, so the key arrives
            // after the injecting code has returned; every event is cast to KeyEvent.
            new Handler(Looper.getMainLooper()).post(() -> desktop.dispatchKeyEvent((KeyEvent) event));
            // Reports the injection as done.
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Any media source gets a 200 ms duration, so the notification sound can start and
        // complete within the tests' idle periods.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // A fresh account per test keeps records from earlier tests on other accounts.
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        Harness.createBaby("豆豆", "BOY", Harness.daysAgo(100), 520, 3400);
    }

    private static void openDesktop() {
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        // Runs the work that setup() posted before the sync state is read.
        idle(0);
        // the desktop's start-up sync is over before the test adds its own data
        Harness.waitFor(() -> (int) ReflectionHelpers.getField(SyncManager.getInstance(), "state") != 1);
    }

    private static void idle(int millis) {
        // idle(0) runs only what is due now; larger values also move the clock forward for delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Fragment page() {
        // The fragment in the pager container shows which page the desktop is on.
        return desktop.getFragmentManager().findFragmentById(R.id.baby_pager);
    }

    private static String text(int id) {
        return ((TextView) desktop.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        // Helpers assume the dialog they want is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Runs the dismissal and whatever the button posted.
        idle(0);
    }

    /** A record made through the app's api/CreateRecord: on the server and, from its answer, in the local store. */
    private static int seed(String type, int daysAgo, int value) {
        // The record sits at local noon, daysAgo days back, in epoch seconds.
        return seed(type, Harness.noon(daysAgo).getTimeInMillis() / 1000, value);
    }

    private static int seed(String type, long time, int value) {
        BabyDataInput in = new BabyDataInput();
        // Attached to the current baby, which setUp's createBaby provides.
        in.babyId = String.valueOf(BabyDataManager.getCurrentBabyId());
        in.recordTime = String.valueOf(time);
        in.type = type;
        // The value goes in as text: grams for WEIGHT and tenths of a centimetre for HEIGHT, as
        // the tests' 6300 and 620 show.
        in.xeight = String.valueOf(value);
        in.status = "NORMAL";
        in.comment = "";
        new CreateRecord(true).createRecord(in).execute();
        // Returns the record time as an int of epoch seconds, the form listing and onServer
        // compare.
        return Integer.parseInt(in.recordTime);
    }

    /** The server's copy of a record ("type/recordTime" -> JSON), fetched with the app's signed request. */
    private static JSONObject onServer(String type, int time) throws Exception {
        String[] body = new String[1];
        // The anonymous subclass keeps the raw response, and the array lets it hand the text out.
        new FetchRecords() {
            @Override
            public void onResponse(String response) {
                body[0] = response;
            }
        }.fetchRecords(BabyDataManager.getCurrentBabyId()).execute();
        // Parsed right after execute returns, so onResponse must have run by then.
        JSONArray all = new JSONArray(body[0]);
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            // A record matches on type and recordTime together; the first match is returned, or
            // null if none matches.
            if (r.getString("type").equals(type) && r.getInt("recordTime") == time) {
                return r;
            }
        }
        return null;
    }

    private static void pickDate(Calendar day) {
        Harness.click(desktop, R.id.btn_date);
        DatePickerDialog d = (DatePickerDialog) dialog();
        // Calendar months are zero-based, as updateDate expects, so the value passes straight
        // through.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        press(d, Dialog.BUTTON_POSITIVE);
    }

    private static void pickTime(int hour, int minute) {
        Harness.click(desktop, R.id.btn_time);
        TimePickerDialog d = (TimePickerDialog) dialog();
        // 24-hour values: (9, 5) sets 09:05.
        d.updateTime(hour, minute);
        press(d, Dialog.BUTTON_POSITIVE);
    }

    /** Sets the weight (kg, tenths, two last digits) or height (cm, tenths) picker and confirms. */
    private static void pickValue(int... parts) {
        Harness.click(desktop, R.id.btn_data);
        Dialog d = dialog();
        // Three parts mean weight as kg, tenths and last two digits, so (6, 4, 5) shows 6.405 kg
        // and (6, 3, 50) shows 6.350. Two parts mean height in cm and tenths, so (110, 0) is 110.0
        // cm.
        int[] ids = parts.length == 3 ? new int[] {R.id.integer, R.id.fraction1, R.id.fraction2}
                : new int[] {R.id.integer, R.id.fraction};
        for (int i = 0; i < parts.length; i++) {
            ((NumberPicker) d.findViewById(ids[i])).setValue(parts[i]);
        }
        press(d, Dialog.BUTTON_POSITIVE);
    }

    private static void save() {
        // On the new-data page, the title's right text is the save action.
        Harness.click(desktop, R.id.tv_title_right);
    }

    private static View row(int id, String text) {
        ExpandableListView list = desktop.findViewById(R.id.datalist_expandable);
        // Only rows the list has laid out are searched, so a row scrolled off or not yet laid out
        // yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Long-presses the list row showing the value and picks the context menu entry with that title. */
    private static void contextMenu(String value, String entry) {
        // Throws NullPointerException if no laid-out row shows that value.
        row(R.id.datalist_value, value).performLongClick();
        idle(0);
        AlertDialog menu = (AlertDialog) dialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Entries are matched by the adapter item's text, and every entry with that title is
            // clicked.
            if (menu.getListView().getAdapter().getItem(i).toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle(0);
    }

    /** The rows of the records list as shown: month headers and row times. */
    private static List<String> listed() {
        ExpandableListView list = desktop.findViewById(R.id.datalist_expandable);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.datalist_date);
            // A row with a month header contributes its header; any other row contributes its
            // time.
            out.add((header != null ? header : (TextView) list.getChildAt(i).findViewById(R.id.datalist_time))
                    .getText().toString());
        }
        return out;
    }

    /** What a records list should show for these record times, newest first: month headers, row times. */
    private static List<String> listing(int... newestFirst) {
        List<String> out = new ArrayList<>();
        // The formats must match the list's text exactly, including the two spaces after 日.
        SimpleDateFormat month = new SimpleDateFormat("yyyy年M月"), minute = new SimpleDateFormat("dd日  HH时mm分");
        for (int t : newestFirst) {
            // A month header goes in once, before the first record of that month. Example: days 3
            // and 5 in one month and day 40 in an earlier one give header, row, row, header, row.
            // t * 1000L keeps the milliseconds from overflowing int.
            if (!out.contains(month.format(t * 1000L))) {
                out.add(month.format(t * 1000L));
            }
            out.add(minute.format(t * 1000L));
        }
        return out;
    }

    private static void serverHas(String type, int time, String status, String xeight) {
        Harness.waitFor(() -> {
            try {
                JSONObject r = onServer(type, time);
                // Both fields are compared as strings, e.g. status "DELETED" and xeight "5200".
                return r != null && r.getString("status").equals(status) && r.getString("xeight").equals(xeight);
            } catch (Exception e) {
                // A fetch or parse error ends the wait at once instead of polling until the
                // timeout.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void addAWeightThroughThePickers() throws Exception {
        openDesktop();
        // Opens the new-data page, which starts on weight, as the three-part picker and the 公斤
        // text show.
        Harness.click(desktop, R.id.btn_title_right);
        assertTrue(page() instanceof NewDataFragment);
        Calendar day = Harness.noon(2);
        pickDate(day);
        pickTime(9, 5);
        pickValue(6, 4, 5);
        assertEquals("6.405公斤", text(R.id.btn_data));
        save();

        // The expected time rebuilds the picked date and time from the same Calendar: two days ago
        // at 09:05:00 local time.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        int time = (int) (day.getTimeInMillis() / 1000);
        BabyData latest = BabyDataManager.getLatestWeight();
        assertEquals(time, latest.getRecordTime());
        assertEquals(6405, latest.getXeight());
        List<BabyData> stored = BabyDbManager.getInstance().getBabyDataList(BabyDataManager.getCurrentBaby());
        // Exactly one stored record, so the save wrote no duplicate.
        assertEquals(1, stored.size());
        assertEquals(6405, stored.get(0).getXeight());
        // After a save the app injects Back, which KeyInjection delivers, returning the desktop to
        // the baby page.
        Harness.waitFor(() -> page() instanceof BabyFragment);
        idle(1100);
        assertEquals("6.405", text(R.id.weight_data_value));
        // The assertion message is the actual summary text, in which the weight is rounded to one
        // decimal.
        assertTrue(text(R.id.general_info), text(R.id.general_info).contains("体重6.4公斤"));
        serverHas("WEIGHT", time, "NORMAL", "6405");
    }

    @Test
    public void newRecordRefusalsAndTheRangeQuestion() throws Exception {
        openDesktop();
        Harness.click(desktop, R.id.btn_title_right);
        // A save with no value is refused first.
        save();
        assertEquals("点击设置体重", toast());
        pickValue(6, 0, 0);
        // 101 days ago is a day before the baby's birth, 100 days ago.
        pickDate(Harness.noon(101));
        save();
        assertEquals("数据时间不能在宝贝出生之前", toast());
        // Tomorrow is refused as a future time.
        pickDate(Harness.noon(-1));
        save();
        assertEquals("数据时间不能是未来时间", toast());
        // None of the three attempts stored a weight.
        assertNull(BabyDataManager.getLatestWeight());

        Harness.click(desktop, R.id.rb_height);
        pickDate(Harness.noon(1));
        // 110.0 cm raises the range question instead of saving at once.
        pickValue(110, 0);
        save();
        assertEquals("所添加的数据有些过高了，确定是正确的数据么？", shadowOf((AlertDialog) dialog()).getMessage().toString());
        // Declining keeps the page open and stores nothing.
        press(dialog(), Dialog.BUTTON_NEGATIVE);
        assertNull(BabyDataManager.getLatestHeight());
        assertTrue(page() instanceof NewDataFragment);
        save();
        // Confirming stores the height as 1100 tenths of a centimetre.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(1100, BabyDataManager.getLatestHeight().getXeight());
        Harness.waitFor(() -> page() instanceof BabyFragment);
        assertEquals("110.0", text(R.id.height_data_value));
    }

    @Test
    public void recordsListGroupsByMonthModifiesAndDeletes() throws Exception {
        openDesktop();
        // The seeds return their times newest first, the order listing takes.
        int[] times = {seed("WEIGHT", 3, 6300), seed("WEIGHT", 5, 6100), seed("WEIGHT", 40, 5200)};
        Harness.click(desktop, R.id.weight_item);
        // From the weight chart, the title's middle-right button opens the records list.
        Harness.click(desktop, R.id.btn_title_midright);
        assertTrue(page() instanceof RecordListFragment);
        // Idle so the list lays out its rows before they are read.
        idle(0);
        List<String> expected = listing(times);
        assertEquals(expected, listed());

        contextMenu("6.300", "修改");
        assertTrue(page() instanceof NewDataFragment);
        Harness.click(desktop, R.id.btn_date);
        // A modified record keeps its date and time; the date button only shows a refusal.
        assertEquals("修改记录时不能更改日期和时间", toast());
        pickValue(6, 3, 50);
        save();
        assertEquals(6350, BabyDataManager.getLatestWeight().getXeight());
        // Saving again leaves through the injected Back, this time to the records list.
        Harness.waitFor(() -> page() instanceof RecordListFragment);
        idle(0);
        assertNotNull(row(R.id.datalist_value, "6.350"));

        contextMenu("5.200", "删除");
        // Day 40 is at least 35 days older than day 5, so it sits alone in an earlier month;
        // deleting it drops its row and its month header, the last two entries.
        expected.subList(expected.size() - 2, expected.size()).clear();
        assertEquals(expected, listed());
        // Locally the deleted record stays with status 2, while the server marks it DELETED.
        assertEquals(2, BabyDataManager.getRecordByTime(times[2], 0).getStatus());
        // The modification reached the server with the new value and an unchanged status.
        serverHas("WEIGHT", times[0], "NORMAL", "6350");
        serverHas("WEIGHT", times[2], "DELETED", "5200");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void growthChartPointsReferenceLinesScalesAndMarker() throws Exception {
        // Seeded before the desktop opens, so the chart is built with both points.
        int early = seed("WEIGHT", 40, 5200), late = seed("WEIGHT", 3, 6300);
        openDesktop();
        Harness.click(desktop, R.id.weight_item);
        assertTrue(page() instanceof GrowthChartFragment);
        LineChart chart = desktop.findViewById(R.id.lineChart);
        m data = ReflectionHelpers.getField(chart, "data");
        assertEquals(5, data.c());
        // Day index of the birth; the chart's x values are compared as whole days since it.
        int birthDay = BabyDataManager.getCurrentBaby().getBirth() / 86400;
        n baby = data.a(0);
        assertEquals(2, baby.g());
        assertEquals(early / 86400 - birthDay, baby.h().get(0).f());
        assertEquals(6.3f, baby.h().get(1).a(), 1e-4);
        assertEquals(5.0f, data.a(1).h().get(0).a(), 1e-4); // boys' +3SD at birth
        assertEquals(2.1f, data.a(4).h().get(0).a(), 1e-4); // boys' -3SD at birth
        assertEquals(37, data.a(4).g());

        // Each scale button paired with the visibleCount the chart must report after it is
        // clicked.
        int[][] scales = {{R.id.week, 8}, {R.id.month, 31}, {R.id.quater, 93}, {R.id.year, 366}};
        for (int[] s : scales) {
            Harness.click(desktop, s[0]);
            assertEquals((int) s[1], (int) ReflectionHelpers.getField(chart, "visibleCount"));
        }
        // On screen (the desktop's opening slide over): the baby's curve and the reference lines in their colours.
        idle(1000);
        // The screen as rendered; the chart's rectangle is then cut out at its window location.
        Bitmap screen = StartExample.render(desktop, "growth_chart");
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        Bitmap plot = Bitmap.createBitmap(screen, at[0], at[1], chart.getWidth(), chart.getHeight());
        // Each colour must cover enough pixels, within the tolerance of pixels(), to show the
        // lines were drawn.
        assertTrue(pixels(plot, Color.rgb(112, 117, 177)) > 100);
        assertTrue(pixels(plot, Color.rgb(244, 117, 117)) > 300);

        // month view: drags from right to left through the screen bring the latest point into view
        RadioGroup group = desktop.findViewById(R.id.rg_scale_to);
        Harness.click(desktop, R.id.month);
        int lateDay = late / 86400 - birthDay;
        // At most six drags, each from 90% to 10% of the width; the loop stops once visibleStart +
        // 30 reaches the late point's day, so the month window covers it.
        for (int i = 0; i < 6 && (int) ReflectionHelpers.getField(chart, "visibleStart") + 30 < lateDay; i++) {
            touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.9f, chart.getHeight() / 2f);
            touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() * 0.1f, chart.getHeight() / 2f);
            touch(chart, MotionEvent.ACTION_UP, chart.getWidth() * 0.1f, chart.getHeight() / 2f);
        }
        // Dragging leaves no scale button checked.
        assertEquals(-1, group.getCheckedRadioButtonId());
        // Recomputes the frame so that xLast and the pixel mapping follow the scrolled window.
        ReflectionHelpers.callInstanceMethod(chart, "computeFrame");
        assertTrue((float) ReflectionHelpers.getField(chart, "xLast") >= lateDay);
        // px and py map a day and a weight to chart pixels, so tapping there hits the late point.
        float x = ReflectionHelpers.callInstanceMethod(chart, "px", ClassParameter.from(float.class, lateDay));
        float y = ReflectionHelpers.callInstanceMethod(chart, "py", ClassParameter.from(float.class, 6.3f));
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        View content = ((View) ReflectionHelpers.getField(chart, "marker")).findViewById(R.id.tvContent);
        // The marker shows the point's date and its weight with three decimals.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(late * 1000L), ReflectionHelpers.getField(content, "timeText"));
        assertEquals("6.300 KG", ReflectionHelpers.getField(content, "valueText"));
        Harness.click(desktop, R.id.week);
        // Choosing a scale again moves the window back to the start.
        assertEquals(0, (int) ReflectionHelpers.getField(chart, "visibleStart"));
    }

    /** A touch event at a point of the chart, sent through the window as the screen sends it. */
    private static void touch(View chart, int action, float x, float y) {
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Offset by the chart's window location, because the activity dispatches window
        // coordinates; down time and event time are the same.
        desktop.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        idle(0);
    }

    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // Every pixel is visited, and one counts when its red, green and blue each lie
                // within 11 of the target's.
                boolean near = Math.abs(Color.red(p) - Color.red(color)) < 12
                        && Math.abs(Color.green(p) - Color.green(color)) < 12
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 12;
                count += near ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void unclaimedRecordsAreClaimedOrDeletedAndAClaimedWeighingCanBeCorrected() throws Exception {
        openDesktop();
        // times[0] is filled in once the weighing arrives; entries 1 and 2 are the unclaimed
        // records at noon two and forty days ago.
        int[] times = {0, (int) (Harness.noon(2).getTimeInMillis() / 1000), (int) (Harness.noon(40).getTimeInMillis() / 1000)};
        for (int i = 1; i < 3; i++) {
            BabyData unclaimed = new BabyData();
            unclaimed.setRecordTime(times[i]);
            // i = 1 gives 5600 g and i = 2 gives 5200 g.
            unclaimed.setXeight(6000 - 400 * i);
            // Status 1 with isNew 1 is how these records are seeded as unclaimed, as the claim
            // button and hasUnclaimed later confirm.
            unclaimed.setStatus(1);
            unclaimed.setIsNew(1);
            BabyDataManager.saveRecord(unclaimed);
        }
        // a weighing of 7.350 kg from the scale (1470 steps of 5 g)
        ReflectionHelpers.callInstanceMethod(new BluetoothHelper(desktop, null), "onMeasurement",
                ClassParameter.from(UUID.class, UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb")),
                ClassParameter.from(byte[].class, new byte[] {0, (byte) 0xBE, 0x05}));
        // The weighing's time is read back as the third entry listRecords(0) returns.
        times[0] = BabyDataManager.listRecords(0).get(2).getRecordTime();
        idle(1100);
        ImageView logo = desktop.findViewById(R.id.btn_title_logo);
        // The dotted logo drawable marks that unclaimed records exist.
        assertEquals(R.drawable.bbt_logo_title_dotted_normal, shadowOf(logo.getDrawable().getCurrent()).getCreatedFromResId());
        Harness.click(desktop, R.id.btn_title_logo);
        assertTrue(page() instanceof DataListFragment);
        idle(0);
        // Newest first: the weighing, then noon two days ago, then noon forty days ago.
        assertEquals(listing(times), listed());

        row(R.id.datalist_value, "7.350").findViewById(R.id.btn_unclaimed).performClick();
        // Confirming the claim removes the row from this list and makes 7.350 kg the latest
        // weight, while the other two records stay unclaimed.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertNull(row(R.id.datalist_value, "7.350"));
        assertEquals(7350, BabyDataManager.getLatestWeight().getXeight());
        assertTrue(BabyDataManager.hasUnclaimed());
        serverHas("WEIGHT", times[0], "NORMAL", "7350");
        contextMenu("5.200", "删除");
        // After deleting 5.200, only the record from two days ago remains, under its month header.
        assertEquals(listing(times[1]), listed());
        assertEquals(2, BabyDataManager.getRecordByTime(times[2], 0).getStatus());

        // Back returns from the unclaimed list to the desktop.
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        Harness.click(desktop, R.id.weight_item);
        Harness.click(desktop, R.id.btn_title_midright);
        idle(0);
        // The claimed weighing can now be modified from the weight records list like any other
        // record.
        contextMenu("7.350", "修改");
        pickValue(7, 4, 0);
        save();
        assertEquals(7400, BabyDataManager.getLatestWeight().getXeight());
    }

    @Test
    public void desktopSuggestionsBmiAndExit() throws Exception {
        // 6.0 kg and 62.0 cm give a BMI of 6.0 / 0.62² = 15.61, shown as 15.6.
        seed("WEIGHT", 2, 6000);
        seed("HEIGHT", 1, 620);
        openDesktop();
        idle(500);
        assertEquals("15.6", text(R.id.bmi_data_value));
        assertEquals("标准", text(R.id.bmi_data_level));

        View panel = desktop.findViewById(R.id.suggestion_window);
        // The question mark toggles the suggestion panel, and each half-second idle lets the
        // change settle.
        Harness.click(desktop, R.id.question_mark);
        idle(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel text equals AgeCalculator.growthAnalysis() for the same data.
        assertEquals(AgeCalculator.growthAnalysis(), text(R.id.suggestion_txt));
        Harness.click(desktop, R.id.question_mark);
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());

        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        // Back on the desktop asks before leaving, and confirming finishes the activity.
        assertEquals("确定要退出吗？", shadowOf((AlertDialog) dialog()).getMessage().toString());
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(desktop.isFinishing());
    }

    @Test
    public void theGaugesShowLaterDataAndTheChartListIsNotStacked() throws Exception {
        openDesktop();
        idle(4000); // the empty gauges' opening swing is over
        // Older data from three days back, 7.5 kg and 60.0 cm; after the idle their time and value
        // views are visible.
        seed("WEIGHT", 3, 7500);
        seed("HEIGHT", 3, 600);
        idle(1100);
        for (int id : new int[] {R.id.weight_data_time, R.id.weight_data_value, R.id.height_data_time}) {
            assertEquals(View.VISIBLE, desktop.findViewById(id).getVisibility());
        }
        idle(2000); // the pointer rests right of the middle
        // Newer, lower values recorded now must bring up the change views.
        seed("WEIGHT", System.currentTimeMillis() / 1000, 6000);
        seed("HEIGHT", System.currentTimeMillis() / 1000, 610);
        idle(3100);
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.weight_data_change).getVisibility());
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.height_data_change).getVisibility());
        // the pointer's swing out and back keeps one speed
        List<Animation> legs = shadowOf((View) desktop.findViewById(R.id.gadget_pointer)).getAnimations();
        Animation out = legs.get(legs.size() - 2), back = legs.get(legs.size() - 1);
        // The last two animations, the swing out and back, must match in milliseconds per degree
        // within 0.05.
        assertEquals(out.getDuration() / degrees(out), back.getDuration() / degrees(back), 0.05);

        Harness.click(desktop, R.id.weight_item);
        // Back from the chart page must not leave a second ChartListFragment in the fragment
        // manager.
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertEquals(1, desktop.getFragmentManager().getFragments().stream().filter(f -> f instanceof ChartListFragment).count());
    }

    private static float degrees(Animation rotation) {
        float from = ReflectionHelpers.getField(rotation, "mFromDegrees"), to = ReflectionHelpers.getField(rotation, "mToDegrees");
        // The absolute difference makes a swing in either direction count as positive degrees.
        return Math.abs(to - from);
    }

    @Test
    public void leavingTheDesktopWhileRefreshesArePendingDoesNotCrash() throws Exception {
        // No wait for the start-up sync here, so its work and the new record's refresh may still
        // be queued when the desktop goes away.
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        desktop = controller.get();
        idle(0);
        seed("WEIGHT", 1, 6000);
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        press(dialog(), Dialog.BUTTON_POSITIVE);
        // The lifecycle ends while posts are still queued; the following 2 s run them after
        // destroy, and the test passes if none throws.
        controller.pause().stop().destroy();
        idle(2000);
    }

    @Test
    public void newDataRefreshesTheDesktopAndSoundsOrVibratesWhenSilent() throws Exception {
        List<ShadowMediaPlayer> played = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, to count notification sounds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        openDesktop();
        idle(2000);
        seed("WEIGHT", 1, 6000);
        idle(1100);
        // One sound for one new record; with the 200 ms duration it may already have completed.
        assertEquals(1, played.size());
        assertTrue(played.get(0).getState().toString().matches("STARTED|PLAYBACK_COMPLETED"));
        assertEquals("6.000", text(R.id.weight_data_value));
        assertTrue(text(R.id.general_info), text(R.id.general_info).contains("体重6.0公斤"));

        ((AudioManager) desktop.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        seed("HEIGHT", 1, 610);
        idle(1100);
        // In silent mode no further player is created, and the vibrator gets this on/off pattern
        // instead.
        assertEquals(1, played.size());
        Vibrator vibrator = (Vibrator) desktop.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {300, 700, 300, 700}, shadowOf(vibrator).getPattern());
    }
}
