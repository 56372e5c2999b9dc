/*
 * Drives baby creation under Robolectric, with a fresh account registered and logged in before
 * each test. filledForm enters a nickname, girl, a birth date five months back, 62.5 cm and 6.435
 * kg through the form's picker dialogs. pickPhoto feeds gallery-pick and crop results back into
 * the form, and created taps create and returns the desktop it opens. The tests check the saved
 * baby in memory, in the local database, as a stored avatar and on the server. They also check
 * that each input rule refuses with its own message and that the pickers survive an activity
 * rebuild.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.ui.CreateBabyActivity;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.util.AvatarStorage;
import com.obremex.babysprout.util.CryptoUtil;
import com.obremex.babysprout.util.UserPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BabyTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
    }

    @Test
    public void createBabyThroughTheFormReachesServerDbAndDesktop() throws Exception {
        CreateBabyActivity form = filledForm("小花");
        // the avatar: gallery pick, then the crop returns the bitmap; saved on the mounted card
        pickPhoto(form, Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
        created(form);
        assertTrue(form.isFinishing());
        Baby baby = BabyDataManager.getCurrentBaby();
        assertEquals("小花", baby.getNickName());
        // Height is stored in millimetres and weight in grams: 62 cm + 5 mm gives 625, and 6 kg +
        // 4 tenths + 35 g gives 6000 + 400 + 35 = 6435.
        assertEquals(625, baby.getInitHeight());
        assertEquals(6435, baby.getInitWeight());
        assertEquals("小花", BabyDbManager.getInstance().getCurrentBaby().getNickName());
        assertNotNull(AvatarStorage.loadAvatar(baby.getId()));
        String onServer = babiesOnServer(UserPrefs.getInstance().getAccessToken(), UserPrefs.getInstance().getTokenSecret());
        // The server's JSON is expected to carry height and weight as quoted strings, hence "625"
        // and "6435".
        assertTrue(onServer, onServer.contains("\"nickName\":\"小花\"") && onServer.contains("\"gender\":\"GIRL\"")
                && onServer.contains("\"initHeight\":\"625\"") && onServer.contains("\"initWeight\":\"6435\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsSavedForItsOwnBabyOnly() throws Exception {
        Bitmap red = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        CreateBabyActivity form = filledForm("小花");
        pickPhoto(form, red);
        DesktopActivity first = created(form);
        StartExample.render(first, "desktop-photo");
        assertTrue(isRed(avatar(first, R.id.baby_avatar)) && isRed(avatar(first, R.id.info_avatar)));

        // the next user of the phone, logged in after a log out, creates a baby without a photo
        Harness.registerAndLogin(Harness.newLogin(), "secret2");
        // With the current baby cleared, the second desktop can only show the second account's
        // baby, and neither of its avatars may carry the first baby's red photo.
        BabyDataManager.setCurrentBaby(null);
        DesktopActivity next = created(filledForm("乐乐"));
        assertFalse(isRed(avatar(next, R.id.baby_avatar)) || isRed(avatar(next, R.id.info_avatar)));
    }

    private static CreateBabyActivity filledForm(String nick) {
        CreateBabyActivity form = Robolectric.buildActivity(CreateBabyActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_nick)).setText(nick);
        Harness.click(form, R.id.gender_girl);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.MONTH, -5);
        pickDate(form, birth);
        pickHeight(form, 62, 5);
        pickWeight(form, 6, 4, 35);
        return form;
    }

    private static void pickPhoto(CreateBabyActivity form, Bitmap cropped) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harness.click(form, R.id.baby_avatar_frame);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_gallery).performClick();
        // Each request is checked by its action, then answered through receiveResult, which hands
        // the given result back to the form as an activity result.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries the bitmap in the "data" extra.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** Creates the filled form's baby; the desktop it opens, once its baby page is up. */
    private static DesktopActivity created(CreateBabyActivity form) throws Exception {
        // Drops any starts recorded so far, so that the activity followed is the one this create
        // tap opens.
        shadowOf(form).clearNextStartedActivities();
        Harness.click(form, R.id.btn_create);
        DesktopActivity desktop = Harness.follow(form);
        // The baby page's views can appear after the activity exists, so the test waits until the
        // avatar view is there.
        Harness.waitFor(() -> desktop.findViewById(R.id.baby_avatar) != null);
        return desktop;
    }

    /** The centre colour of the photo an avatar view shows. */
    private static int avatar(Activity desktop, int id) {
        // Assumes the avatar view holds a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) ((ImageView) desktop.findViewById(id)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static boolean isRed(int colour) {
        // Accepts near-red as well as exact 255,0,0; for example 240,10,10 passes.
        return Color.red(colour) > 230 && Color.green(colour) < 30 && Color.blue(colour) < 30;
    }

    @Test
    public void theFormRefusesBadInputWithItsMessages() throws Exception {
        CreateBabyActivity form = Robolectric.buildActivity(CreateBabyActivity.class).setup().get();
        assertRefused(form, "请输入宝贝昵称");
        ((EditText) form.findViewById(R.id.et_nick)).setText("豆豆");
        // Walks the date across each boundary. Tomorrow is in the future. Today minus 36 months is
        // refused as over three years. Two days later is accepted, so the next missing field,
        // height, is reported. Setting 90 cm then leaves only the weight unset.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, date);
        assertRefused(form, "宝贝的生日居然在未来，穿越的么？");
        date.add(Calendar.DAY_OF_MONTH, -1);
        date.add(Calendar.MONTH, -36);
        pickDate(form, date);
        assertRefused(form, "您的宝宝已经超过三岁啦，软件目前还不适合三岁以上的宝宝，攻城狮正在努力开发新版本，谢谢您的支持");
        date.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(form, date);
        assertRefused(form, "请设定宝贝身高");
        pickHeight(form, 90, 0);
        assertRefused(form, "请设定宝贝体重");
    }

    @Test
    public void thePickersStillReportAfterTheFormIsRebuilt() throws Exception {
        ActivityController<CreateBabyActivity> controller = Robolectric.buildActivity(CreateBabyActivity.class).setup();
        Calendar today = Calendar.getInstance();
        // The dialogs are confirmed unchanged, so the expected texts are the pickers' starting
        // values: today's date without zero padding, 80.0 cm and 10.500 kg.
        String[] shown = {today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE), "80.0厘米", "10.500公斤"};
        int[] pointers = {R.id.pointer_birth, R.id.pointer_height, R.id.pointer_weight}, buttons = {R.id.btn_birth, R.id.btn_height, R.id.btn_weight};
        for (int i = 0; i < 3; i++) {
            Harness.click(controller.get(), pointers[i]);
            controller.recreate(); // a rotation with the picker open
            // The dialog is fetched after the rebuild, and its value must land on the new
            // activity's button. The picker's callback therefore has to reach the recreated form.
            confirm(ShadowDialog.getLatestDialog());
            assertEquals(shown[i], ((Button) controller.get().findViewById(buttons[i])).getText().toString());
        }
    }

    private static void assertRefused(CreateBabyActivity form, String message) {
        // Resetting first makes a missing Toast fail the check instead of reading one left by an
        // earlier step.
        ShadowToast.reset();
        Harness.click(form, R.id.btn_create);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(form).getNextStartedActivity() == null && !form.isFinishing());
        // -1 means there is no current baby, so nothing was created.
        assertEquals(-1, BabyDataManager.getCurrentBabyId());
    }

    private static void pickDate(Activity form, Calendar date) {
        Harness.click(form, R.id.pointer_birth);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar's, so the values pass straight
        // through.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        confirm(dialog);
    }

    private static void pickHeight(Activity form, int cm, int mm) {
        Harness.click(form, R.id.pointer_height);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.integer)).setValue(cm);
        ((NumberPicker) dialog.findViewById(R.id.fraction)).setValue(mm);
        confirm(dialog);
    }

    private static void pickWeight(Activity form, int kg, int tenth, int gram) {
        Harness.click(form, R.id.pointer_weight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.integer)).setValue(kg);
        ((NumberPicker) dialog.findViewById(R.id.fraction1)).setValue(tenth);
        ((NumberPicker) dialog.findViewById(R.id.fraction2)).setValue(gram);
        confirm(dialog);
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the caller reads the
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** GET /baby signed with the given token, as the server answers it ("HTTP code" on failure). */
    static String babiesOnServer(String token, String secret) {
        String url = "http://api.growth-log.example/baby";
        // Seconds since the epoch as an int. The same value goes into the header and is the text
        // that gets signed.
        int now = (int) (System.currentTimeMillis() / 1000);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The header pairs the token and time with an HMAC, keyed by the secret, over the url
            // followed by the time, as CryptoUtilTest pins down.
            c.setRequestProperty("Authorization", CryptoUtil.buildAuthorization(token, now,
                    CryptoUtil.signWithBase64Key(secret, url, Integer.toString(now))));
            if (c.getResponseCode() != 200) {
                return "HTTP " + c.getResponseCode();
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // A network failure fails the test as an AssertionError rather than surfacing as a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
