/*
 * Checks where the launcher leads: with no login it opens the login screen, and after registering
 * and creating a baby it reaches the desktop with its greeting and three gadgets showing.
 * Harness.follow goes from the welcome activity to the activity it starts. Native graphics and the
 * xxhdpi qualifier apply to every test here, including the StartExample.render snapshot of the
 * desktop.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.LoginBBTActivity;
import com.obremex.babysprout.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void withoutTokenTheLauncherLeadsToLogin() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(Harness.follow(welcome) instanceof LoginBBTActivity);
    }

    @Test
    public void withTokenAndBabyTheLauncherLeadsToTheDesktop() throws Exception {
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        // The Chinese nickname has to come back unchanged in the greeting checked below.
        Harness.createBaby("豆豆", "BOY", Harness.daysAgo(200), 520, 3400);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        DesktopActivity desktop = Harness.follow(welcome);
        // The desktop fills its views after it starts, so the test polls for the info view before
        // rendering or reading it.
        Harness.waitFor(() -> desktop.findViewById(R.id.general_info) != null);
        StartExample.render(desktop, "desktop");
        TextView info = desktop.findViewById(R.id.general_info);
        // The actual greeting is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("我是豆豆"));
        for (int gadget : new int[] { R.id.weight_item, R.id.height_item, R.id.bmi_item }) {
            // isShown is true only if the gadget and all its ancestors are visible and attached,
            // so a hidden container fails the check.
            assertTrue(desktop.findViewById(gadget).isShown());
        }
    }
}
