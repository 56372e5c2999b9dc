/*
 * Checks the update flow. When the release on offer is newer than the installed one, the desktop
 * offers it, downloads it to external storage with a progress dialog, and starts no install
 * because the file is random bytes and not a signed package. The same version is never offered.
 * setUp mounts external storage for the download; tearDown sets the release back to version 1,
 * "1.0" with no file, so later tests see nothing newer.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.update.UpdateManager;
import com.obremex.babysprout.update.VersionCheckTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        Harness.setRelease(1, "1.0", null);
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedButAnUnsignedFileIsNotInstalled() throws Exception {
        byte[] apk = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, so the saved file can be compared
        // byte for byte.
        new Random(7).nextBytes(apk);
        Harness.setRelease(2, "1.1", apk, "faster charts");
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        Harness.createBaby("Dou", "BOY", Harness.daysAgo(200), 650, 3400);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        // The desktop checks for a release on its own after start, so the test waits for the offer
        // dialog.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Harness.waitFor(() -> !progress.isShowing());
        // Maximum and progress both equal to the length show that the dialog tracked the whole
        // download.
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        // The file name includes the offered version name, "1.1".
        File file = new File(Environment.getExternalStorageDirectory(), "download/babytree_v1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertNull(shadowOf(desktop).getNextStartedActivity());
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        Harness.setRelease(1, "1.0", new byte[10]);
        // Runs the check on the test thread, then idles the main looper so that any dialog it
        // posts would appear before the null check.
        new VersionCheckTask(new UpdateManager(Harness.app())).run();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
