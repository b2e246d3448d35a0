/*
 * Feeds GPS fixes through Robolectric's location manager and checks notification id 5, which
 * reports how many shared hotspots are near the device. One test starts the home screen and then
 * moves the device next to two of three hotspots. The other denies fine location permission,
 * starts AppLocationBackgroundService directly and expects no notification after a move.
 */
package com.veltero.access.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLocationBackgroundServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void deviceMovesTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time rather than left at zero.
        location.setTime(System.currentTimeMillis());
        // Robolectric hands the fix to listeners registered with this location manager.
        shadowOf(locationManager).simulateLocation(location);
        Device.idle();
    }

    @Test
    public void homeFollowsTheDeviceAndTellsOfTheSharedHotspotsAroundIt() throws Exception {
        // The login position is far from every hotspot, so nothing is reported before the move.
        String me = Hotspots.logInAt(48.0, 11.0);
        Hotspots.hotspot("Cafe Uno", "uno", 52.5200, 13.4000, me);
        Hotspots.hotspot("Bakery", "bakery", 52.5205, 13.4005, me);
        // This one lies more than 8 km from the other two, so the expected count of 2 leaves it
        // out.
        Hotspots.hotspot("Far Bar", "farbar", 52.6000, 13.5000, me);
        Hotspots.startHome();

        assertNull(shadowOf(notifications).getNotification(5));
        // The new position is within 0.0005 degrees of both nearby hotspots.
        deviceMovesTo(52.5201, 13.4001);
        Notification nearby = shadowOf(notifications).getNotification(5);
        assertEquals(app.getString(R.string.notification_nearby_hotspot_message_format, 2),
                nearby.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutLocationPermissionItDoesNotFollowTheDevice() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        Hotspots.hotspot("Cafe Uno", "uno", 52.5200, 13.4000, me);
        // The permission is denied before the service starts, so it has no chance to register for
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device.startService(new Intent(app, AppLocationBackgroundService.class));
        deviceMovesTo(52.5201, 13.4001);
        assertNull(shadowOf(notifications).getNotification(5));
    }
}
