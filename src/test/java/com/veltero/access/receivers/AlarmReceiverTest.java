/*
 * Exercises the app's scheduled alarms through Robolectric's alarm manager. One helper fires the
 * pending intents that carry a given request code. Another cancels every alarm, reruns the
 * application's onCreate and collects the request codes scheduled again. The tests show that
 * request code 1 leads to the karma notification with id 3, which waits for Wi-Fi through a
 * receiver that is enabled only while it waits. Request code 2 leads to the new-hotspot
 * notification with id 4, whose tap opens the detail screen of a notification stored in
 * LocalDBStorage.
 */
package com.veltero.access.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veltero.access.AccessApplication;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.ui.HotspotNotificationDetailActivity;
import com.veltero.core.Notification.NotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /* The alarm that the app scheduled with this request code goes off */
    private void alarmGoesOff(int requestCode) throws Exception {
        // Each scheduled alarm with a matching request code is sent, so duplicates each fire; if
        // nothing matches, nothing fires and no error is raised.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                alarm.operation.send();
            }
        }
        // Receivers and work started by the sent intents must have run before the caller asserts.
        Device.idle();
    }

    /* The phone restarts, which drops every alarm, and the app's process starts again */
    private Set<Integer> alarmsAfterRestart() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Cancelling first makes the later scan see only the alarms that onCreate schedules
            // again.
            alarms.cancel(alarm.operation);
        }
        ((AccessApplication) app).onCreate();
        // A TreeSet drops duplicate request codes, so the comparison checks which codes are set,
        // not how many alarms carry each.
        Set<Integer> requestCodes = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            requestCodes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return requestCodes;
    }

    private int enabledState(Class<?> receiver) {
        // Returns one of the PackageManager COMPONENT_ENABLED_STATE constants.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void karmaAlarmWaitsForWifiThenThanksTheUserForThePeopleWhoUsedTheSharedHotspots() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        String ssid = "karma" + System.nanoTime();
        Hotspots.hotspot("Cafe Uno", ssid, 52.521, 13.40, me);
        // The BSSID ends with the SSID's length; for example an SSID of 18 characters gives
        // bb:00:00:00:00:18.
        String bssid = "bb:00:00:00:00:" + ssid.length();
        for (String user : Arrays.asList(Hotspots.user("Ada"), Hotspots.user("Alan"), Hotspots.user("Alan"))) {
            Backend.create("WifiConnectionLog", "ssid", ssid, "bssid", bssid, "state", WifiConnectStatusType.CONNECTED.getValue(),
                    "user", Backend.pointer("_User", user));
        }
        Backend.create("WifiConnectionLog", "ssid", ssid, "bssid", bssid, "state", WifiConnectStatusType.CONNECTED.getValue(),
                "user", Backend.pointer("_User", me));

        // No Wi-Fi is connected yet, so firing the alarm must start no service and must leave the
        // connectivity receiver enabled to wait.
        alarmGoesOff(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(KarmaNotificationConnectivityReceiver.class));

        // Joining a network is what lets the waiting receiver start the work; runStartedServices
        // then runs it.
        Device.connectWifi("home", "ee:00:00:00:00:01", 1);
        Device.runStartedServices();
        Notification karma = shadowOf(notifications).getNotification(3);
        assertEquals(app.getString(R.string.notification_karma_subtitle_format, "3"), karma.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once the notification is shown the receiver is disabled again, so later connectivity
        // changes do not repeat it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(KarmaNotificationConnectivityReceiver.class));
    }

    @Test
    public void karmaAlarmDoesNothingWhenTheUserTurnedKarmaOff() throws Exception {
        Backend.logIn("fb-nokarma-" + System.nanoTime());
        // Karma is turned off before the alarm while Wi-Fi is already up, so the missing service
        // and notification come from the setting and not from missing connectivity.
        NotificationManagerUtil.getInstance().disableKarmaNotification(app);
        Device.connectWifi("home", "ee:00:00:00:00:01", 1);
        Device.runStartedServices();
        alarmGoesOff(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void eachStartSetsTheAlarmsOfTheNotificationsThatAreOn() {
        // With the default settings both alarms come back after a restart; turning the new-hotspot
        // notification off leaves only code 1.
        assertEquals(new TreeSet<>(Arrays.asList(1, 2)), alarmsAfterRestart());
        NotificationManagerUtil.getInstance().disableNewHotspotNotification(app);
        assertEquals(Collections.singleton(1), alarmsAfterRestart());
    }

    @Test
    public void newHotspotAlarmSyncsAndNotifiesTheNewHotspotsWhichOpenTheirDetail() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        String first = Hotspots.hotspot("Cafe Uno", "uno", 52.521, 13.40, me);
        String second = Hotspots.hotspot("Bakery", "bakery", 52.522, 13.40, me);
        // A connection is in place before the alarm, so its work does not have to wait for Wi-Fi.
        Device.connectWifi("home", "ee:00:00:00:00:01", 1);
        Device.runStartedServices();

        alarmGoesOff(2);
        Device.runStartedServices();
        Notification shown = shadowOf(notifications).getNotification(4);
        // The plural title is formatted with 2, one for each hotspot created above.
        String title = app.getString(R.string.notification_new_hotspot_multiple_title, 2);
        assertEquals(title, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries more than one intent, and the detail activity is the second
        // of them.
        Intent detail = shadowOf(shown.contentIntent).getSavedIntents()[1];
        assertEquals(HotspotNotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 is returned if the extra is absent, and it would then match no stored id.
        long notificationId = detail.getLongExtra(HotspotNotificationDetailActivity.EXTRA_NOTIFICATION_ID, -1);
        Task<List<com.veltero.core.Notification>> stored = LocalDBStorage.getInstance().getAllNotificationAsync(NotificationType.NEW_HOTSPOT);
        // The query runs asynchronously, so getResult is read only after the task completes.
        Device.waitFor(stored::isCompleted);
        assertEquals(notificationId, stored.getResult().get(0).getId());
        // The stored data lists the hotspot ids joined by a comma, in the order they were created.
        assertEquals(first + "," + second, stored.getResult().get(0).getData());
    }
}
