/*
 * Robolectric tests of the home screen's navigation drawer. The first test walks Settings, FAQ and
 * Home, checking the shown fragment and the toolbar title each time. On the way it flips the
 * settings switches and checks the stored preferences, including the alarm that turning karma
 * notifications on schedules. The second test checks that Rate us opens the store's web page when
 * only a browser can handle it, and the market link once a store app is registered.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Switch;
import android.widget.TextView;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * performIdentifierAction runs the same handler as a tap on the drawer item. Device.idle lets
     * the fragment swap and the title change finish before the caller reads them.
     */
    private static void navigate(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Device.idle();
    }

    /**
     * Returns whatever fragment currently fills the home content frame.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_activity_content_frame);
    }

    @Test
    public void drawerSwapsSettingsAndFaqOverTheMapAndSettingsChangeTheNotifications() throws Exception {
        Backend.logIn("fb-drawer-" + System.nanoTime());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        NotificationManagerUtil notifications = NotificationManagerUtil.getInstance();
        // Karma is turned off first so that its switch starts unchecked, and clicking it turns the
        // preference on, which is what schedules the alarm checked below.
        notifications.disableKarmaNotification(app);

        navigate(home, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) shown(home);
        assertEquals("Settings", toolbar.getTitle().toString());
        // The settings screen shows the app's version name.
        assertEquals("Version 1.0", ((TextView) settings.getView().findViewById(R.id.settings_user_app_version_content)).getText().toString());
        Switch karma = (Switch) settings.getView().findViewById(R.id.content_settings_enable_karma_notification_switch);
        Switch newHotspots = (Switch) settings.getView().findViewById(R.id.content_settings_enable_new_hotspot_notification_switch);
        assertFalse(karma.isChecked());
        assertTrue(newHotspots.isChecked());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Alarms scheduled during start-up are cancelled, so the next scheduled alarm can only be
        // the one the karma switch sets.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        karma.performClick();
        newHotspots.performClick();
        assertTrue(notifications.isKarmaNotificationEnabled(app));
        // The alarm's intent carries requestCode 1 among its extras.
        assertEquals(1, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("requestCode", 0));
        // The new-hotspot switch started checked, so one click turns that preference off.
        assertFalse(notifications.isNewHotspotNotificationEnabled(app));
        ((Switch) settings.getView().findViewById(R.id.content_settings_enable_nearby_hotspot_notification_switch)).performClick();
        assertFalse(notifications.isNearbyHotspotNotificationEnabled(app));

        navigate(home, R.id.nav_faq);
        assertTrue(shown(home) instanceof FAQFragment);
        assertEquals("FAQ", toolbar.getTitle().toString());

        navigate(home, R.id.nav_home);
        assertTrue(shown(home) instanceof WifiAccessPointMapListFragment);
        assertEquals(home.getString(R.string.app_name), toolbar.getTitle().toString());
    }

    @Test
    public void rateUsOpensTheStoreAppOrElseItsWebPage() throws Exception {
        Backend.logIn("fb-rate-" + System.nanoTime());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With checkActivities on, the shadow refuses to start an intent that nothing resolves, so
        // the registered resolvers decide which intent the drawer can start.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.veltero.access"));
        // Only the browser handles the web address at this point, so the first Rate us must start
        // that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, app("com.android.browser"));

        navigate(home, R.id.nav_rate_us);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltero.access"));
        // Once a store app handles the market link, the next Rate us starts the market intent
        // instead of the web one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
        navigate(home, R.id.nav_rate_us);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    /* An app on the device that opens the intents it is registered for */
    private static ResolveInfo app(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "Main";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        return app;
    }
}
