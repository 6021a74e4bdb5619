/*
 * Resolves the launcher activity from the manifest, starts it with the launch intent and requires
 * it to be QRReaderActivity. On the way it prints the first screen that activity opened.
 */
package com.beltetor.liverestreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints which screens came up. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherOpensEntryScanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no launcher activity this is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The opened screen is named by its short class name, by its action when the intent has no
        // component, or as nothing.
        System.out.println("Started: " + activity.getClass().getSimpleName() + "; it opened: "
                + (next == null ? "nothing"
                : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName()));
        assertTrue(activity instanceof QRReaderActivity);
    }
}
