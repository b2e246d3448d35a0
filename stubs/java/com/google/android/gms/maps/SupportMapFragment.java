/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/** A fragment holding a map view; the GoogleMap goes to each getMapAsync callback once the view exists. */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView mapView = new MapView(inflater.getContext());
        ImageButton myLocationButton = new ImageButton(inflater.getContext());
        myLocationButton.setContentDescription("My Location");
        mapView.addView(myLocationButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
        mMap = new GoogleMap(mapView, myLocationButton);
        mapView.mMap = mMap;
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            deliver(callback);
        }
        mPendingCallbacks.clear();
        final GoogleMap map = mMap;
        // Loaded here means that the run posted to the view has come, with nothing drawn, where
        // the library waits until the map has finished rendering.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static class MapView extends FrameLayout {
        GoogleMap mMap;

        MapView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mMap.onTouchEvent(event);
        }
    }
}
