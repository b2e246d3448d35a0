/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
