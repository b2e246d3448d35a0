/*
 * A started service: onStartCommand checks the location permission and registers this object once
 * with the providers enabled at that moment. The system then calls onLocationChanged with each
 * fix, which queries the local store for hotspots within 200 m and shows a notification with their
 * count when the nearby setting is on and one or more are found. onDestroy removes the
 * registration.
 */
package com.veltero.access.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.util.Utils;

import java.util.List;

/**
 * Follows the device's location and tells the user when shared hotspots are nearby.
 */
public class AppLocationBackgroundService extends Service implements LocationListener {
    private static final int NEARBY_RADIUS_IN_METERS = 200;
    /**
     * 15 * 60 * 1000 = 900,000 ms; together with 100 m, these are the minimum time and movement
     * between updates asked of each provider.
     */
    private static final long MIN_UPDATE_INTERVAL_IN_MS = 15 * 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE_IN_METERS = 100;

    private LocationManager mLocationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the permission the service stops and asks not to be restarted, since
        // requestLocationUpdates would throw a SecurityException.
        if (!Utils.hasLocationPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The null check keeps repeated start commands from registering the listener twice;
        // providers enabled later are not added.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL_IN_MS, MIN_UPDATE_DISTANCE_IN_METERS, this);
            }
        }
        // START_STICKY lets the system recreate a killed service, and the new instance runs
        // onStartCommand and registers again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (NotificationManagerUtil.getInstance().isNearbyHotspotNotificationEnabled(this)) {
            List<WifiAccessPoint> nearby = LocalDBStorage.getInstance().getWifiAccessPoints(location, NEARBY_RADIUS_IN_METERS);
            if (nearby != null && nearby.size() > 0) {
                NotificationManagerUtil.getInstance().showNearbyHotspotNotification(this,
                        getResources().getString(R.string.notification_nearby_hotspot_message_format, nearby.size()));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
