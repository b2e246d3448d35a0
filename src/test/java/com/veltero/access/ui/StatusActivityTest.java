/*
 * Checks the status screen that reports a problem. On a device without Google Play services, home
 * starts it with a message and a fix that opens the Play services page in the store. When it is
 * started with only a message, the fix button is hidden.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Test
    public void homeOnADeviceWithoutPlayServicesShowsTheErrorWhoseFixOpensTheResolution() throws Exception {
        // A fresh login id per run keeps earlier runs' users out of this one.
        Backend.logIn("fb-status-" + System.nanoTime());
        // Removing the Play services package from the shadow package manager makes the services
        // check fail when home starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.idle();
        Intent status = null;
        // Home may start several activities; the loop drains them all, keeps the last one aimed at
        // StatusActivity, and treats intents without a component as non-matches.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            status = StatusActivity.class.getName().equals(started.getComponent() == null ? null
                    : started.getComponent().getClassName()) ? started : status;
        }
        assertNotNull(status);

        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, status).setup().get();
        // The expected text is the failure message exactly as the screen formats it, including the
        // code in parentheses.
        assertEquals("Google Play Store Connection Failed (1)",
                ((TextView) screen.findViewById(R.id.content_status_status)).getText().toString());
        screen.findViewById(R.id.content_status_fix).performClick();
        // The fix starts the store link through the application context, so the started intent is
        // read from the application's shadow, not the activity's.
        assertEquals("market://details?id=com.google.android.gms",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAResolutionThereIsNothingToFix() {
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class,
                new Intent().putExtra(StatusActivity.MESSAGE_EXTRA, "Something is wrong")).setup().get();
        assertEquals("Something is wrong", ((TextView) screen.findViewById(R.id.content_status_status)).getText().toString());
        // With only MESSAGE_EXTRA given there is no resolution, so the fix button is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.content_status_fix).getVisibility());
    }
}
