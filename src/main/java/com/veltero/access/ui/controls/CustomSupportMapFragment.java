package com.veltero.access.ui.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of WifiAccessPointMapListFragment: its map sits in a TouchableWrapper that
 * reports the user's touches to the parent fragment.
 */
public class CustomSupportMapFragment extends SupportMapFragment {

    public static CustomSupportMapFragment newInstance() {
        return new CustomSupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext(),
                (TouchableWrapper.UpdateMapAfterUserInteraction) getParentFragment());
        touchableWrapper.addView(mapView);
        return touchableWrapper;
    }
}
