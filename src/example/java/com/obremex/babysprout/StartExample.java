/*
 * Launches the app through its own launch intent under Robolectric, lets Harness follow the
 * routing from the launcher to the activity it reaches, then lays out and draws that activity's
 * window into a PNG. Harness.reset runs before the launcher activity is built. render is static
 * and returns the bitmap as well as writing the file.
 */
package com.obremex.babysprout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: the server stand-in on loopback,
 * the manifest's launcher activity, the splash routing on, the reached screen rendered to
 * target/screens/start.png and its name printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        Harness.reset();
        // The launcher class comes from the package manager's launch intent rather than a fixed
        // class, so the example starts whatever the manifest declares.
        Intent launch = Harness.app().getPackageManager().getLaunchIntentForPackage(Harness.app().getPackageName());
        // setup drives the activity through create, start and resume, so its own startup code has
        // run before follow is called.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Activity reached = Harness.follow(launcher);
        // The reached activity is rendered, not the launcher; the launcher is kept only for the
        // printed line.
        render(reached, "start");
        System.out.println("Started " + launcher.getClass().getName() + ", reached "
                + reached.getClass().getName() + " (screen in target/screens/start.png)");
    }

    /** Draws the activity's window at 1080x1920 into target/screens/NAME.png. */
    public static Bitmap render(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080x1920 window whatever the configured screen. Measure and
        // layout must both run before draw, or the views have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ARGB_8888 keeps full color and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // The result of mkdirs is ignored, so a directory that cannot be made shows up as an
        // exception from the stream below.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return bitmap;
    }
}
