package com.veltero.access;

import static com.veltero.access.Backend.geoPoint;
import static com.veltero.access.Backend.pointer;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import com.veltero.access.ui.HomeActivity;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.WifiAccessPointOwner;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/**
 * The world the Home tests start in: shared hotspots on the backend stand-in, a logged-in user
 * whose device knows where it is, and Home opened on it.
 */
public class Hotspots {

    /* Clears the stand-in's hotspots, logs a new user in and puts the device at the place */
    public static String logInAt(double latitude, double longitude) throws Exception {
        // Purged first, so Home lists only the hotspots that this test creates.
        Backend.purge("WifiAccessPoint", "WifiAccessPointOwner");
        // The nanoTime suffix gives each call a new Facebook id, so a new user signs up rather
        // than an earlier test's user logging in.
        String me = Backend.logIn("fb-me-" + System.nanoTime(), "facebookName", "Margaret Hamilton",
                "facebookFirstName", "Margaret", "phone", "+15550100").getObjectId();
        // Fine location is granted here only, not in TestAccessApplication, so only these tests
        // have a located device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = locationManager();
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveDevice(latitude, longitude);
        return me;
    }

    public static void moveDevice(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Only the last known GPS location is set. No location update reaches listeners.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /* The phone's Wi-Fi scan finds these networks (SSID, BSSID, capabilities, level in dBm) and says so */
    public static void scan(Object... networks) {
        java.util.List<ScanResult> results = new java.util.ArrayList<>();
        // Each network takes four values. A count that is not a multiple of four throws, and the
        // level must be an Integer. The frequency is fixed at 2412 for all of them.
        for (int i = 0; i < networks.length; i += 4) {
            results.add(ShadowScanResult.newInstance((String) networks[i], (String) networks[i + 1],
                    (String) networks[i + 2], (Integer) networks[i + 3], 2412));
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        // Results are set before the broadcast, so a receiver calling getScanResults sees them.
        // Unlike Device, this does not idle the main looper.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /* Another user of the stand-in; returns its object id */
    public static String user(String firstName) throws Exception {
        // Signs the user up over REST only. Unlike Backend.logIn, this user never becomes the
        // app's current user.
        String user = Backend.request("POST", "users", Backend.json("authData", Backend.json("facebook",
                Backend.json("id", "fb-" + firstName + "-" + System.nanoTime(), "access_token", "t")))).getString("objectId");
        Backend.update("_User", user, "facebookFirstName", firstName);
        return user;
    }

    /* A hotspot (its BSSID ends in the length of the SSID) shared by the user; returns its object id */
    public static String hotspot(String name, String ssid, double latitude, double longitude, String uploadedBy,
                                 Integer... types) throws Exception {
        // The owner is created first because the hotspot points to it. With no types, the type
        // array is empty.
        String owner = Backend.create("WifiAccessPointOwner", "name", name, "latlng", geoPoint(latitude, longitude),
                "type", new JSONArray(Arrays.asList(types)));
        // The BSSID and the creation day both come from the SSID length, e.g. "uno" gives
        // bb:00:00:00:00:3. Two SSIDs of equal length share both.
        return Backend.create("WifiAccessPoint", "ssid", ssid, "bssid", "bb:00:00:00:00:" + ssid.length(),
                "password", "password1", "owner", pointer("WifiAccessPointOwner", owner),
                "uploadedBy", pointer("_User", uploadedBy),
                "instanceCreatedOnClient", Backend.json("__type", "Date", "iso", "2016-05-0" + ssid.length() + "T10:00:00.000Z"));
    }

    /* A shared hotspot as the app holds it, for the screens that notifications open */
    public static WifiAccessPoint model(String ownerName, String ssid, String bssid) {
        // Built in memory only and never saved. Only the owner's name, the SSID and the BSSID are
        // set.
        WifiAccessPointOwner owner = new WifiAccessPointOwner();
        owner.setName(ownerName);
        WifiAccessPoint hotspot = new WifiAccessPoint();
        hotspot.setSSID(ssid);
        hotspot.setBSSID(bssid);
        hotspot.setOwner(owner);
        return hotspot;
    }

    /* Opens Home, lets it sync, and waits for its list */
    public static HomeActivity startHome() throws Exception {
        // setup() creates, starts and resumes Home. The services it started then run, so its sync
        // completes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.runStartedServices();
        // Either the list or the no-data text counts as loaded. The wait lasts 10 s at most.
        Device.waitFor(() -> home.findViewById(R.id.loaded_state_text_view).getVisibility() == View.VISIBLE
                || home.findViewById(R.id.no_data_state_text_view).getVisibility() == View.VISIBLE);
        return home;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
