/*
 * dispatchTouchEvent sees every touch before the wrapped map, reports the end of each gesture
 * (ACTION_UP) to a non-null listener, and passes the event on unchanged so the map still pans and
 * zooms.
 */
package com.veltero.access.ui.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the listener when the user has touched the map.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }

    private final UpdateMapAfterUserInteraction mListener;

    public TouchableWrapper(Context context, UpdateMapAfterUserInteraction listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onUpdateMapAfterUserInteraction();
        }
        return super.dispatchTouchEvent(event);
    }
}
