/*
 * Orders access points by the straight-line distance from a fixed reference location to each
 * point's owner, farther points first.
 */
package com.veltero.access;

import android.location.Location;

import com.veltero.core.WifiAccessPoint;

import java.util.Comparator;

public class WifiAccessPointDistanceComparator implements Comparator<WifiAccessPoint> {

    private Location mLocation;

    public WifiAccessPointDistanceComparator(Location location) {
        mLocation = location;
    }

    @Override
    public int compare(WifiAccessPoint o1, WifiAccessPoint o2) {
        // A missing reference location, owner or coordinates leaves the distance at 0, so such
        // points sort among the nearest, at the end.
        double dist1 = 0.0;
        if (mLocation != null && o1.getOwner() != null && o1.getOwner().getLatLng() != null) {
            Location o1Location = new Location("");
            o1Location.setLatitude(o1.getOwner().getLatLng().getLatitude());
            o1Location.setLongitude(o1.getOwner().getLatLng().getLongitude());
            dist1 = Math.abs(mLocation.distanceTo(o1Location));
        }
        double dist2 = 0.0;
        if (mLocation != null && o2.getOwner() != null && o2.getOwner().getLatLng() != null) {
            Location o2Location = new Location("");
            o2Location.setLatitude(o2.getOwner().getLatLng().getLatitude());
            o2Location.setLongitude(o2.getOwner().getLatLng().getLongitude());
            dist2 = Math.abs(mLocation.distanceTo(o2Location));
        }
        // Descending order: for distances of 500 and 20 metres this returns -1, so the 500 m point
        // comes first.
        return dist1 > dist2 ? -1 : dist1 == dist2 ? 0 : 1;
    }
}
