/*
 * Robolectric tests of the home screen at start-up and of the first-start defaults. When logged
 * out, the home screen starts the login screen for a result, and local storage has no bounds to
 * fit. When logged in, it shows the map-list fragment and the user's name in the drawer header.
 * The second test checks that notification and auto-connect settings start on, and that choices
 * turned off survive a destroyed backend client and a fresh Application.onCreate.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.parse.ParseTestHelper;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;

import bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startOpensLoginWhenLoggedOutAndHomeWhenLoggedIn() throws Exception {
        // No user is logged in yet, so the screen must ask for the login first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // nothing is stored yet, so the map has no bounds of all hotspots to fit
        Task<LatLngBounds> allHotspots = LocalDBStorage.getInstance().getBoundsFittingAllWiFiHotspots();
        // The bounds come back as a bolts Task, so the test waits for it to complete before
        // reading getResult.
        Device.waitFor(allHotspots::isCompleted);
        assertNull(allHotspots.getResult());

        // The extra pair sets the name that the drawer header is expected to show.
        Backend.logIn("fb-home", "facebookName", "Ada Lovelace");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets the fragment transaction commit before the content frame is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_activity_content_frame)
                instanceof WifiAccessPointMapListFragment);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        assertEquals("Ada Lovelace",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawer_header_username)).getText().toString());
    }

    @Test
    public void firstStartTurnsTheDefaultsOnAndTheNextKeepsTheUsersChoice() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManagerUtil notifications = NotificationManagerUtil.getInstance();
        // On a first start all four notification kinds and auto-connect are on.
        assertTrue(notifications.isConnectNotificationsEnabled(app));
        assertTrue(notifications.isKarmaNotificationEnabled(app));
        assertTrue(notifications.isNewHotspotNotificationEnabled(app));
        assertTrue(notifications.isNearbyHotspotNotificationEnabled(app));
        assertTrue(WifiAutoConnectUtils.isAutoConnectEnabled(app));

        notifications.disableKarmaNotification(app);
        WifiAutoConnectUtils.disableAutoConnect(app);
        // Destroying the client and running onCreate again repeats the app's start-up, and the
        // defaults it applies must not overwrite the values already stored as off.
        ParseTestHelper.destroy();
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(notifications.isKarmaNotificationEnabled(app));
        assertFalse(WifiAutoConnectUtils.isAutoConnectEnabled(app));
    }
}
