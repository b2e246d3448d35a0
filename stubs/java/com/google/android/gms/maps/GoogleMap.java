/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: it keeps the camera and the markers, draws nothing, and turns
 * the touches on its view into camera moves and marker clicks.
 */
public final class GoogleMap {
    private static final int MARKER_TOUCH_RADIUS_DP = 24;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final View mMapView;
    private final View mMyLocationButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private boolean mLoaded;
    private float mDownX, mDownY, mLastX, mLastY;

    GoogleMap(View mapView, View myLocationButton) {
        mMapView = mapView;
        mMyLocationButton = myLocationButton;
        mMyLocationButton.setVisibility(View.GONE);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMyLocationButtonClickListener != null) {
                    // The listener's answer is ignored, while the library centers the camera on
                    // the user's location when it returns false.
                    mOnMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
    }

    /** The first layout of the map view: the camera shows, then the map counts as loaded. */
    void onLoaded() {
        mLoaded = true;
        notifyCameraChange();
        if (mOnMapLoadedCallback != null) {
            mOnMapLoadedCallback.onMapLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded && callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the button is shown or hidden here; the library also draws the location layer and
        // needs location permission for it.
        mMyLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, width(), height(), density());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here, where the library moves it gradually.
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
    }

    /** A drag pans the camera; a tap clicks the marker under it. */
    boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled, while the library also zooms, rotates and
        // tilts by gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Point center = new Point(Math.round(width() / 2f - (event.getX() - mLastX)),
                        Math.round(height() / 2f - (event.getY() - mLastY)));
                mCamera = new CameraPosition(getProjection().fromScreenLocation(center), mCamera.zoom);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(mMapView.getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    notifyCameraChange();
                } else {
                    clickMarkerAt(event.getX(), event.getY());
                }
                return true;
            default:
                return false;
        }
    }

    private void clickMarkerAt(float x, float y) {
        Projection projection = getProjection();
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= MARKER_TOUCH_RADIUS_DP * density()) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    // The library also centers the camera on the marker in this case.
                    marker.showInfoWindow();
                }
                return;
            }
        }
    }

    private void notifyCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    private DisplayMetrics metrics() {
        return mMapView.getResources().getDisplayMetrics();
    }

    private float density() {
        return metrics().density;
    }

    /* Before its first layout the map view counts as filling the screen */
    private int width() {
        return mMapView.getWidth() > 0 ? mMapView.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return mMapView.getHeight() > 0 ? mMapView.getHeight() : metrics().heightPixels;
    }
}
