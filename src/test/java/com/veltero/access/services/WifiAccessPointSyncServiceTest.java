/*
 * Seeds the backend with hotspot owners and hotspots, runs WifiAccessPointSyncService and reads
 * the results back from LocalDBStorage. The first test lets HomeActivity's startup drive the first
 * sync and checks the stored owner fields. It then shows that a later sync broadcasts only the
 * newly added hotspot and removes the one flagged deleted. The second test makes every local
 * insert fail with SQLite triggers and shows that the next sync, once the triggers are gone, still
 * fetches the same hotspot.
 */
package com.veltero.access.services;

import static com.veltero.access.Backend.geoPoint;
import static com.veltero.access.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.R;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.ui.HomeActivity;
import com.veltero.core.WifiAccessPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiAccessPointSyncServiceTest {

    @Test
    public void syncStoresHotspotsWithOwnersThenPagesOnFromTheTokenAndRemovesDeletedOnes() throws Exception {
        // Purging both classes keeps the broadcast lists and counts limited to the rows this test
        // creates.
        Backend.purge("WifiAccessPoint", "WifiAccessPointOwner");
        // The type is sent as a JSON array and must come back as the Integer list 15, 38.
        String cafe = Backend.create("WifiAccessPointOwner", "name", "Cafe Uno", "address", "Main St 1",
                "latlng", geoPoint(52.52, 13.40), "type", new org.json.JSONArray(Arrays.asList(15, 38)));
        String library = Backend.create("WifiAccessPointOwner", "name", "City Library",
                "latlng", geoPoint(52.51, 13.39));
        String uno = Backend.create("WifiAccessPoint", "ssid", "Uno", "bssid", "aa:00:00:00:00:01",
                "password", "espresso1", "owner", pointer("WifiAccessPointOwner", cafe));
        String books = Backend.create("WifiAccessPoint", "ssid", "Books", "bssid", "aa:00:00:00:00:02",
                "owner", pointer("WifiAccessPointOwner", library));
        Backend.logIn("fb-sync", "facebookName", "Sync User");

        // setup() takes the activity through its start, and the services it starts are then run,
        // which fills storage in this test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.runStartedServices();
        final TextView unread = (TextView) home.findViewById(R.id.action_bar_notification_icon_unread_count);
        // The badge becomes visible only after the asynchronous work finishes, so the test polls
        // instead of asserting at once.
        Device.waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());

        WifiAccessPoint stored = LocalDBStorage.getInstance().getWifiAccessPoint("Uno", "aa:00:00:00:00:01");
        assertEquals(uno, stored.getObjectId());
        assertEquals("espresso1", stored.getPassword());
        assertEquals("Cafe Uno", stored.getOwner().getName());
        assertEquals(Arrays.asList(15, 38), stored.getOwner().getType());
        assertEquals(52.52, stored.getOwner().getLatLng().getLatitude(), 1e-9);

        // the second sync gets what changed since the token: one new hotspot, one deleted
        String tre = Backend.create("WifiAccessPoint", "ssid", "Tre", "bssid", "aa:00:00:00:00:03",
                "owner", pointer("WifiAccessPointOwner", cafe));
        // Books is only flagged deleted, and the next sync must still drop it from local storage.
        Backend.update("WifiAccessPoint", books, "isDeleted", true);
        final List<Intent> results = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered with LocalBroadcastManager, so only local broadcasts of the
        // sync action reach it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(WifiAccessPointSyncService.WIFI_SYNC_ACTION));
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();

        // Only Tre is listed as new, and the added-or-updated count is 1, so the deleted Books is
        // not counted there.
        assertEquals(Arrays.asList(tre), results.get(0).getStringArrayListExtra("newWifiAccessPoints"));
        assertEquals(1, results.get(0).getIntExtra("wifiAccessPointsAddedUpdatedCount", -1));
        assertEquals("Cafe Uno", LocalDBStorage.getInstance().getWifiAccessPoint("Tre", "aa:00:00:00:00:03").getOwner().getName());
        assertNull(LocalDBStorage.getInstance().getWifiAccessPoint("Books", "aa:00:00:00:00:02"));
    }

    @Test
    public void aPageThatCouldNotBeStoredIsFetchedAgainByTheNextSync() throws Exception {
        Backend.purge("WifiAccessPoint", "WifiAccessPointOwner");
        String cafe = Backend.create("WifiAccessPointOwner", "name", "Cafe Due", "latlng", geoPoint(52.52, 13.40));
        Backend.create("WifiAccessPoint", "ssid", "Due", "bssid", "aa:00:00:00:00:05", "owner", pointer("WifiAccessPointOwner", cafe));
        Backend.logIn("fb-sync-full");
        Context app = RuntimeEnvironment.getApplication();

        // the phone's storage takes no row
        SQLiteDatabase db = LocalDBStorage.getInstance().getWritableDatabase();
        String[] tables = {"Wifi_Access_Point", "Wifi_Access_Point_Owner"};
        for (String table : tables) {
            // A TEMP trigger exists only on this database connection. RAISE(ABORT) makes every
            // INSERT into that table fail with the given message.
            db.execSQL("CREATE TEMP TRIGGER full_" + table + " BEFORE INSERT ON " + table
                    + " BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        }
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        // Neither the hotspot nor its owner could be written, so the lookup finds nothing.
        assertNull(LocalDBStorage.getInstance().getWifiAccessPoint("Due", "aa:00:00:00:00:05"));

        for (String table : tables) {
            // The triggers must be dropped, or the second sync would fail the same way.
            db.execSQL("DROP TRIGGER full_" + table);
        }
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        // The second sync stores Due with its owner, so the failed page was fetched again rather
        // than skipped.
        assertEquals("Cafe Due", LocalDBStorage.getInstance().getWifiAccessPoint("Due", "aa:00:00:00:00:05").getOwner().getName());
    }
}
