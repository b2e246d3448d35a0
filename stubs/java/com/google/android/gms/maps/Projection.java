/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** The Web Mercator projection of a camera onto a map view of the given size. */
public final class Projection {
    static final double TILE_SIZE_DP = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    /**
     * The stub's camera has only a target and a zoom, so this projection assumes no bearing or
     * tilt, unlike Google Maps, whose Projection also handles a rotated or tilted camera.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
    }

    /** x and y of a point on a world map of size 1 */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude) - x(mCamera.target.longitude);
        dx -= Math.round(dx); // the shorter way round the world
        double dy = y(point.latitude) - y(mCamera.target.latitude);
        return new Point((int) Math.round(mWidth / 2.0 + dx * mWorldSize), (int) Math.round(mHeight / 2.0 + dy * mWorldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / mWorldSize;
        double y = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / mWorldSize;
        return latLng(x, Math.max(0, Math.min(1, y)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, mHeight));
        LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
        if (mWidth >= mWorldSize) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 179.999999);
        }
        // The stub's visible region holds only the bounds, while the Google Maps VisibleRegion
        // also gives the four corner points of the view.
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
